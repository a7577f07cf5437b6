/*
 * Delayed check posted by the dialog after each edit: once the quiet period has passed, it logs
 * the last space-separated word unless the text ends in a space.
 */
package tamil.photo.editor.mozhi

import android.text.Editable
import android.util.Log

internal class AfterTextChangedRunnable : Runnable {
    lateinit var fragment: TextEditorDialogFragment
    lateinit var et: Editable

    constructor(fragment: TextEditorDialogFragment, et: Editable){
        this.fragment = fragment
        this.et = et
    }
    override fun run() {
        // With the 5000 ms delay, an edit at t=0 passes this test once the clock is past 4500.
        if (System.currentTimeMillis() > fragment.last_text_edit + fragment.delay - 500) {
            val words = et.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val lastWord = words[words.size - 1]
            if ( et.toString()[et.toString().length - 1]!= ' ') {
                Log.i(TextEditorDialogFragment.TAG, "afterTextChanged $lastWord")
            }
        }
    }
}
