package viewmodel;

import androidx.lifecycle.ViewModel;
import java.io.File;

/* Keeps the pending camera output file of a note editor across configuration changes. */
public class EditNoteViewModel extends ViewModel {

    public File currentPhotoFile;
}
