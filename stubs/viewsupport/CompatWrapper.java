package viewsupport;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public class CompatWrapper implements ContentInfoBuilder {
    public Object wrapped;

    public CompatWrapper(ClipData clip, int source) {
    }

    @Override
    public void setLinkUri(Uri uri) {
    }

    @Override
    public void setExtras(Bundle extras) {
    }

    @Override
    public ContentInfoCompat build() {
        return null;
    }
}
