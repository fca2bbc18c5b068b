// Stand-in for the XXPermissions library's permission callback (scrambled name e.c.a.d, kept as the
// app calls it).
package e.c.a;

import java.util.List;

/**
 * Result of a permission request.
 */
public interface d {

    /** Some permissions were granted; all is true when every requested one was. */
    void b(List<String> granted, boolean all);

    /** Some permissions were denied; never is true when one of them can no longer be asked. */
    void a(List<String> denied, boolean never);
}
