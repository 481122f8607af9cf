// Stand-in for the device's window layout component (androidx.window.extensions), which no registry
// here serves: a type only.
package androidx.window.extensions.layout;

public interface WindowLayoutComponent {
}
