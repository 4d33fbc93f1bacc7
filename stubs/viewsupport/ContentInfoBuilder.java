package viewsupport;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public interface ContentInfoBuilder {
    void setLinkUri(Uri uri);

    void setExtras(Bundle extras);

    ContentInfoCompat build();
}
