// Stand-in for the support RenderScript runtime, which this host lacks: its runtime failure.
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {

    public RSRuntimeException(String message) {
        super(message);
    }
}
