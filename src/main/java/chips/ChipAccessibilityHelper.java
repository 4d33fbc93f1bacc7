/*
 * Exposes a chip to accessibility services as up to two virtual views through
 * ExploreByTouchHelper: l reports which view ids exist, and o fills in the node for one id. The
 * helper is attached to the second constructor argument, while every lookup reads the first, which
 * is stored in chip.
 */
package chips;

import P.AccessibilityActionCompat;
import P.AccessibilityNodeInfoCompat;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import W.ExploreByTouchHelper;

public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    // Virtual view 0 is the chip itself, virtual view 1 its close icon.
    @Override
    public final void l(ArrayList arrayList) {
        boolean z2 = false;
        arrayList.add(0);
        Rect rect = Chip.w;
        Chip chip = this.chip;
        // Id 1 is listed only when chip.c() returns true, chip.e is non-null with L set, and
        // chip.h is non-null; otherwise the list holds just 0.
        if (chip.c()) {
            ChipState chipState = chip.e;
            if (chipState != null && chipState.L) {
                z2 = true;
            }
            if (z2 && chip.h != null) {
                arrayList.add(1);
            }
        }
    }

    @Override
    public final void o(int i2, AccessibilityNodeInfoCompat nodeInfoCompat) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoCompat.a;
        String str = "";
        // For id 1, the description falls back to a formatted string resource. That resource is
        // filled with the chip text, or with an empty string when the text is empty, and the
        // result is trimmed.
        if (i2 == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription == null) {
                CharSequence text = chip.getText();
                accessibilityNodeInfo.setContentDescription(chip.getContext().getString(2131886296, !TextUtils.isEmpty(text) ? text : str).trim());
            } else {
                accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
            }
            accessibilityNodeInfo.setBoundsInParent(Chip.a(chip));
            nodeInfoCompat.b(AccessibilityActionCompat.g);
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // Every other id, 0 included, gets an empty description and the Chip.w bounds.
        accessibilityNodeInfo.setContentDescription(str);
        accessibilityNodeInfo.setBoundsInParent(Chip.w);
    }
}
