/**
 * Stores an integer value; toString only counts the call and then throws IllegalStateException.
 */
final class ErrorToken implements EnumEntry {
   int value;
   static int toStringCount;
   static int constructCount;

   public final String toString() {
      ++toStringCount;
      throw new IllegalStateException();
   }

   ErrorToken(String arg0, int arg1) {
      this.value = arg1;
   }
}
