package evnomex;

/**
 * Waits the given number of seconds on the thread that calls run.
 */
public class RetryWait implements Runnable {

    private int seconds = 0;

    public RetryWait(int seconds) {
        this.seconds = seconds;
    }

    public void run() {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
