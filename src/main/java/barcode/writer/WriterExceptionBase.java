package barcode.writer;

abstract public class WriterExceptionBase extends Exception {

  // set when running under the Surefire test runner
  protected  static boolean inTestRun = System.getProperty("surefire.test.class.path") != null;
  protected static final StackTraceElement[] EMPTY_STACK_TRACE = { };

  WriterExceptionBase() {
  }

  // stack traces are never captured
  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }

}
