package telleRa;

public class TimeSlot {
  long rangeStart;
  long rangeEnd;
  byte[] payload = null;   // Payload (if any)
}
