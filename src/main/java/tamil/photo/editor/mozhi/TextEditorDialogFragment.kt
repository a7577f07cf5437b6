/*
 * Shows a full-screen dialog for typing text onto the photo and offers Tamil transliteration while
 * typing. In edit mode, chosen through the arguments that showDialog sets, the field starts with
 * the holder's active text view and Done rewrites that view. Otherwise Done builds a new
 * CustomTextview and makes it active; in both cases the holder's bitmap is redrawn and saved if it
 * is still live, and the dialog closes. When the text ends in a space after a word with no Tamil
 * letters, that word goes to the transliteration service, and the returned candidates fill a
 * horizontal list where a tap swaps one into the text. Every edit also restarts a delayed
 * AfterTextChangedRunnable through the shared handler, last_text_edit and delay fields.
 */
package tamil.photo.editor.mozhi

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import okhttp3.HttpUrl
import org.json.JSONArray
import org.json.JSONException
import tamil.photo.editor.R
import tamil.photo.editor.text.CustomTextview
import tamil.photo.editor.text.Holder
import tamil.photo.editor.text.MainActivity

class TextEditorDialogFragment : DialogFragment() {

    private var mAddTextEditText: EditText? = null
    private var mAddTextDoneTextView: TextView? = null
    private var mInputMethodManager: InputMethodManager? = null
    /**
     * True only in edit mode. It is read from the arguments in onViewCreated and decides which
     * branch Done takes.
     */
    internal var isSourceEditText: Boolean = false
    internal lateinit var recyclerView: RecyclerView
    
    /**
     * Wall-clock time in ms of the latest edit, compared by AfterTextChangedRunnable against
     * delay.
     */
    internal var last_text_edit: Long = 0
    /**
     * 5000 ms serves both as the posting delay and, minus 500, as the runnable's quiet-period
     * threshold.
     */
    internal var delay = (5 * 1000).toLong()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted runnables run there.
     */
    internal var handler = Handler()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_text_dialog, container, false)
    }

    /**
     * Stretches the dialog window to fill the screen and clears its background, so only the
     * inflated layout is drawn.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = WindowManager.LayoutParams.MATCH_PARENT
            val height = WindowManager.LayoutParams.MATCH_PARENT
            dialog.window!!.setLayout(width, height)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAddTextEditText = view.findViewById(R.id.add_text_edit_text)
        mInputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mAddTextDoneTextView = view.findViewById(R.id.add_text_done_tv)
        recyclerView = view.findViewById(R.id.recyclerView)

        mAddTextEditText!!.setTextColor(Color.WHITE)

        // Edit mode is entered only when the argument is present and true; otherwise
        // isSourceEditText stays false and the field starts empty.
        if (arguments != null && arguments!!.getBoolean(ARGS_SOURCE_EDIT_TEXT, false)) {
            isSourceEditText = arguments!!.getBoolean(ARGS_SOURCE_EDIT_TEXT, false)
            if (isSourceEditText) {
                // Edit mode needs a MainActivity host whose holder has a non-null active text
                // view, or the cast or the !! throws.
                val mainActivity = activity as MainActivity
                val holder: Holder = mainActivity.holder
                mAddTextEditText!!.setText(holder.activeTextView!!.text)
                mAddTextEditText!!.setTextColor(Color.WHITE)
                // Places the cursor after the copied text so typing continues at the end.
                mAddTextEditText!!.setSelection(holder.activeTextView!!.text.length)
            }
        }


        recyclerView.setHasFixedSize(true)
        // Suggestions scroll sideways; the list stays empty until the first transliteration
        // response sets an adapter.
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.setLayoutManager(mLayoutManager)


        mAddTextEditText!!.requestFocus()
        // Forces the soft keyboard up together with the focused field, so the user can type at
        // once.
        mInputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)


        mAddTextDoneTextView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Loaded on every tap, but used only when adding text while no view is active.
                val BalooThambi = Typeface.createFromAsset(activity!!.getAssets(), "BalooThambi-Regular.ttf");

                val inputText = mAddTextEditText!!.text.toString()
                val mainActivity = activity as MainActivity
                val holder: Holder = mainActivity.holder
                // Edit mode changes the existing view's text untrimmed. Add mode creates a view
                // from the trimmed text at size 50, taking colour and typeface from the current
                // active view (white and BalooThambi when none is active), and makes it active.
                if (isSourceEditText) {
                    holder.activeTextView!!.text = inputText

                    // A missing or recycled bitmap is skipped, so the text change is then neither
                    // redrawn nor saved here.
                    if (holder.whole_bitmap != null) {
                        if (!holder.whole_bitmap.isRecycled) {
                            holder.invalidate()
                            holder.saveBitmap()
                        }
                    }
                } else {
                    val addedText: CustomTextview
                    if (holder.activeTextView != null) {
                        addedText = CustomTextview(
                            inputText.trim { it <= ' ' }, 50, holder.activeTextView!!.customColor,
                            holder.activeTextView!!.typeface
                        )
                    } else {
                        addedText = CustomTextview(
                            inputText.trim { it <= ' ' }, 50, Color.WHITE, BalooThambi
                        )
                    }
                    addedText.AddtoDB(addedText)
                    holder.activeTextView = addedText

                    if (holder.whole_bitmap != null) {
                        if (!holder.whole_bitmap.isRecycled) {
                            holder.invalidate()
                            holder.saveBitmap()
                        }
                    }
                }
                // Reached on both branches, so Done always closes the dialog.
                dismiss()
            }
        })

        mAddTextEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                // Only the runnable of the latest edit stays pending.
                handler.removeCallbacksAndMessages(null)
                // The new timestamp is what the pending runnable checks when it fires.
                last_text_edit = System.currentTimeMillis()
                // An emptied field posts nothing, so clearing the text also cancels the pending
                // check.
                if (et.isNotEmpty()) {
                    handler.postDelayed(AfterTextChangedRunnable(this@TextEditorDialogFragment, et), delay)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // A lookup starts only when the text ends in a space. Example: "hello world " splits
            // to ["hello","world",""], the trailing empty part is dropped, and "world" is looked
            // up.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.d("onTextChanged", " Un edited String" + s.toString())
                if (s.toString().length <= 0)
                    return
                val lastChar = s.toString().get(s.toString().length - 1)
                Log.d("onTextChanged", "last char" + lastChar)
                if (lastChar == ' ') {
                    // A lone space has no word before it.
                    if (s.toString().length == 1) {
                        return
                    }
                    val textWithSpace = s.toString()
                    val parts = textWithSpace.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    Log.d("onTextChanged", " Split customSize" + parts.size)
                    // text made of spaces only has no word to transliterate
                    if (parts.isEmpty()) {
                        return
                    }
                    val lastword = parts[parts.size - 1]
                    Log.d("onTextChanged", "last Word" + lastword)
                    if (lastword.length == 0) {
                        return
                    }
                    // Words that already hold a Tamil letter are not sent, so a picked suggestion
                    // followed by a space does not trigger another lookup.
                    if (textContainsTamil(lastword)) {
                        return
                    }
                    // The input-tool code asks for Tamil transliteration, num for up to 13
                    // candidates, and text carries the Latin word.
                    var urlBuilder = HttpUrl.parse(TRANSLITERATION_URL)!!.newBuilder()
                    urlBuilder.addQueryParameter("itc", "ta-t-i0-und")
                    urlBuilder.addQueryParameter("num", "13")
                    urlBuilder.addQueryParameter("cp", "0")
                    urlBuilder.addQueryParameter("cs", "1")
                    urlBuilder.addQueryParameter("ie", "utf-8")
                    urlBuilder.addQueryParameter("oe", "utf-8")
                    urlBuilder.addQueryParameter("text", lastword)
                    HttpClient.getInstance().get(
                        activity!!, urlBuilder.toString(), object : HttpClient.NetWorkCallBack {
                            override fun onFailure(reason: String) {
                                Log.d(TAG, "OnFailure$reason")
                            }
                            override fun onResponse(body: String) {
                                Log.d(TAG, "onResponse $body")
                                try {
                                    // Expected shape: [status, [[word, [c1, c2]]]]. Element 1's
                                    // first entry is read as text and parsed again, so the
                                    // suggestions become [word, c1, c2].
                                    val jsonArray = JSONArray(body)
                                    val results = jsonArray.getJSONArray(1)
                                    val result = results.getString(0)

                                    val json = JSONArray(result)
                                    val original = json.getString(0)
                                    val values = json.getJSONArray(1)
                                    Log.i(TAG, "values$values")

                                    val suggestions = ArrayList<String>()

                                    // Index 0 keeps the typed word, so picking it leaves the text
                                    // unchanged, and the click handler searches for this word.
                                    suggestions.add(original)


                                    val length = values.length()
                                    for (i in 0 until length) {
                                        val value = values.getString(i)
                                        suggestions.add(value)
                                    }


                                    // Shown for each response and hidden again after a pick.
                                    recyclerView.visibility = View.VISIBLE
                                    // Each response replaces the previous adapter and its
                                    // suggestions. A reply after the dialog was closed is dropped.
                                    val adapter = MySuggestionAdapter(activity ?: return, suggestions)
                                    recyclerView.adapter = adapter
                                    // set the custom listener to the adapter
                                    adapter.setClickListener(object :
                                        MySuggestionAdapter.ItemClickListener {
                                        override fun onItemClick(view: View, position: Int) {
                                            val tamilTxt = suggestions[position]
                                            // Only the last occurrence of the typed word is
                                            // replaced. The trim also removes the space that
                                            // started the lookup.
                                            val typed = mAddTextEditText!!.text.toString()
                                            // Example: typed "amma amma ", word "amma", pick "C":
                                            // at is 5, giving "amma C " and then "amma C" after
                                            // the trim. If the word was edited away, at is -1 and
                                            // the text is only trimmed.
                                            val at = typed.lastIndexOf(suggestions[0])
                                            mAddTextEditText!!.setText(
                                                (if (at < 0) typed else typed.replaceRange(at, at + suggestions[0].length, tamilTxt)).trim { it <= ' ' }
                                            )
                                            // Moves the cursor to the end of the replaced text.
                                            mAddTextEditText!!.setSelection(mAddTextEditText!!.text.length)
                                            recyclerView.visibility = View.INVISIBLE
                                        }
                                    })
                                } catch (e: JSONException) {
                                    // A reply that does not match the expected shape is only
                                    // logged, and the list keeps its previous adapter.
                                    e.printStackTrace()
                                }
                            }
                        }
                    )
                }
            }
        })
    }



    companion object {

        val TAG= TextEditorDialogFragment::class.java.simpleName
        val EXTRA_INPUT_TEXT = "extra_input_text"
        val EXTRA_COLOR_CODE = "extra_color_code"
        /**
         * Argument key for the boolean that turns on edit mode.
         */
        val ARGS_SOURCE_EDIT_TEXT = "arg_keys"
        /** Address of the transliteration service that the Tamil suggestions come from. */
        @JvmField
        var TRANSLITERATION_URL = "https://inputtools.google.com/request"

        /**
         * JvmOverloads also gives Java callers a one-argument form in which isEditText is false.
         * The fragment is shown under TAG and returned.
         */
        @JvmStatic
        @JvmOverloads
        fun showDialog(appCompatActivity: AppCompatActivity,isEditText: Boolean = false): TextEditorDialogFragment {
            val args = Bundle()
            args.putBoolean(ARGS_SOURCE_EDIT_TEXT, isEditText)
            val fragment = TextEditorDialogFragment()
            fragment.arguments = args
            fragment.show(appCompatActivity.supportFragmentManager, TAG)
            return fragment
        }


        /**
         * True as soon as one character lies in the Unicode Tamil block, so a mixed word counts as
         * Tamil; an empty or all-Latin string gives false.
         */
        fun textContainsTamil(text: String): Boolean {
            val tamil = text.toCharArray()
            for (c in tamil) {
                val unicodeBlock = Character.UnicodeBlock.of(c)
                if (unicodeBlock == Character.UnicodeBlock.TAMIL) {
                    return true
                }
            }
            return false
        }
    }
}
