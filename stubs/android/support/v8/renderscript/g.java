// Stand-in for the support RenderScript runtime, which this host lacks: Element's data type (obfuscated name g).
package android.support.v8.renderscript;

public enum g {
    RS_ALLOCATION
}
