package telleRa;

// Keeps a regularly refreshed nanoTime timestamp
public class TimerThread extends Thread {

  public static long lastNanoTime = 0;
  public static int intervalMillis = 50;

  ////////////////////////////////////////////////////////////////////////////////
  //   Main loop
  ////////////////////////////////////////////////////////////////////////////////

  @Override
  public void run() {

    // Set one step above the normal priority
    Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 1);

    // Keep updating the time
    lastNanoTime = System.nanoTime();
    while (true) {
      lastNanoTime = System.nanoTime();
      try {
        sleep(intervalMillis);
      } catch(Exception e) {
      }
    } // while(true)
  } // run
} // class 'TimerThread'
