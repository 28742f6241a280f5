/*
 * A StateListener built from a ContentResolver that it does not keep.
 */
package unnamed;

import android.content.ContentResolver;

public class ContentResolverListener implements StateListener {
    public ContentResolverListener(ContentResolver resolver) {}
}
