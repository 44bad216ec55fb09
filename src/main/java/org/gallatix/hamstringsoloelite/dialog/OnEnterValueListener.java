/*
 * Callback that receives the text value entered in a dialog.
 */
package org.gallatix.hamstringsoloelite.dialog;

public interface OnEnterValueListener {

    void onValue(String value);
}
