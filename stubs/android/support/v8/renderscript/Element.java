// Stand-in for the support RenderScript runtime, which this host lacks: Element under its public name; never reached.
package android.support.v8.renderscript;

public class Element extends e {
}
