package notes;

// Listener type that EditTextWithBack.setOnEditTextImeBackListener accepts; it declares no callback.
public interface OnEditTextImeBackListener {
}
