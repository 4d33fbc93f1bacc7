package input;

import android.content.ClipDescription;
import android.net.Uri;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public interface ContentInfoSource {
    void requestPermission();

    Object unwrap();

    ClipDescription getDescription();

    Uri getContentUri();

    Uri getLinkUri();
}
