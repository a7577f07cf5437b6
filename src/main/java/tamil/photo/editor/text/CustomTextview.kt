/*
 * Holds the state of one piece of on-screen text: position, scale, size, colours, angle, typeface
 * and a TextPaint set up to match. Two constructors fill the paint with a vertical gradient
 * running from the main colour to the secondary colour. The third sets a solid colour, centred
 * alignment and anti-aliasing, and measures width, baseline and height. The setters change fields
 * and the paint in place, and the shader getter rebuilds the gradient from the current colours and
 * text size. The companion list is shared by all instances: AddtoDB and delete edit it, and GetDB
 * hands it out.
 */
package tamil.photo.editor.text

import android.content.res.Resources
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.Log

class CustomTextview {
    var alpha_range = 0
    var bg_color = 0
    var customAngle = 0
    var customColor = 0
    var customSize = 0
    var secondary_color = 0
    var shadow_color = 0
    internal var typeface: Typeface? = null
    var isBackground = false
    var isShadowColor = false
    /**
     * Distance from the top of the text to its baseline, which is the rounded negated ascent.
     */
    var baseline = 0f
    var SCALE = 0f
    var X = 0f
    var Y = 0f
    var text: String
    var staticLayout: StaticLayout? = null
    var paint: TextPaint
    var displayMetrics: DisplayMetrics
    /**
     * Set only by the constructor without a secondary colour, from the text measured at that
     * moment.
     */
    var width = 0
    var height = 0
    private var textShader: Shader? = null


    constructor(text: String, size: Int, color: Int, secondary_color: Int, typeface: Typeface) {
        // System display metrics give the whole screen in pixels, so every instance starts at the
        // centre of the screen, for example X=540 and Y=960 on a 1080x1920 screen.
        displayMetrics = Resources.getSystem().displayMetrics
        X = (displayMetrics.widthPixels / 2).toFloat()
        Y = (displayMetrics.heightPixels / 2).toFloat()
        SCALE = 1f
        paint = TextPaint()


        customColor = color
        customSize = size
        this.text = text
        paint.textSize = size.toFloat()
        this.typeface = typeface
        this.secondary_color = secondary_color
        textShader =
            LinearGradient(
                0F,
                0F,
                0F,
                paint.textSize,
                intArrayOf(color, secondary_color),
                floatArrayOf(0F, 1F),
                Shader.TileMode.REPEAT
            );

        // The gradient runs from y=0 to y=textSize. With textSize 40 it goes from color at the top
        // to secondary_color at 40 px, and CLAMP keeps secondary_color below that.
        textShader = LinearGradient(
            0f,
            0f,
            0f,
            paint.textSize,
            color,
            secondary_color,
            Shader.TileMode.CLAMP
        )
        paint.shader = textShader
    }

    fun GETSCALE(): Float {
        return SCALE
    }

    fun GETX(): Float {
        return X
    }

    fun GETY(): Float {
        return Y
    }

    fun SETSCALE(scale: Float) {
        SCALE = scale
    }

    fun SETX(x: Float) {
        X = x
    }

    fun SETXY(x: Float, y: Float) {
        X = x
        Y = y
    }

    fun SETY(y: Float) {
        Y = y
    }

    /**
     * Edits the shared companion list, not this instance. ArrayList.add always returns true, so
     * the same object can be added more than once.
     */
    fun AddtoDB(customTextview: CustomTextview): Boolean {
        return customTextviewArrayList.add(customTextview)
    }

    /**
     * Removes only the first matching entry. There is no equals override, so entries match by
     * identity.
     */
    fun delete(customTextview: CustomTextview) {
        customTextviewArrayList.remove(customTextview)
    }

    val size: Int
        get() = customSize

    constructor(text: String, size: Int, color: Int, secondary_color: Int, typeface: Typeface, staticLayout: StaticLayout) {
        displayMetrics = Resources.getSystem().displayMetrics
        X = (displayMetrics.widthPixels / 2).toFloat()
        Y = (displayMetrics.heightPixels / 2).toFloat()
        SCALE = 1f
        paint = TextPaint()

        customColor = color
        customSize = size
        this.text = text
        paint.textSize = size.toFloat()
        this.typeface = typeface
        this.secondary_color = secondary_color
        this.staticLayout = staticLayout
        textShader = LinearGradient(
            0F,
            0F,
            0F,
            paint.textSize,
            intArrayOf(color, secondary_color),
            floatArrayOf(0F, 1F),
            Shader.TileMode.REPEAT
        )

        textShader = LinearGradient(
            0f,
            0f,
            0f,
            paint.textSize,
            color,
            secondary_color,
            Shader.TileMode.CLAMP
        )
        paint.shader = textShader
    }

    /**
     * Reading this replaces the paint's shader. A secondary_color of 0 counts as no second colour:
     * the paint gets customColor to customColor, which draws solid, while textShader keeps the
     * two-colour gradient built above.
     */
    val shader: Shader
        get() {
            textShader = LinearGradient(
                0F,
                0F,
                0F,
                paint.textSize,
                customColor,
                secondary_color,
                Shader.TileMode.CLAMP
            )
            if (secondary_color == 0) {
                return paint.setShader(
                    LinearGradient(
                        0F,
                        0F,
                        0F,
                        paint.textSize,
                        customColor,
                        customColor,
                        Shader.TileMode.CLAMP
                    )
                )
            }
            paint.shader = textShader
            return textShader!!
        }

    fun getTypeface(): Typeface? {
        return typeface
    }

    constructor(text: String, size: Int, color: Int, typeface: Typeface?) {
        displayMetrics = Resources.getSystem().displayMetrics
        X = (displayMetrics.widthPixels / 2).toFloat()
        Y = (displayMetrics.heightPixels / 2).toFloat()
        SCALE = 1f
        paint = TextPaint()

        customColor = color
        customSize = size
        this.text = text
        this.typeface = typeface
        alpha_range = 195

        paint.textSize = size.toFloat()
        paint.color = color
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.typeface = typeface
        paint.isAntiAlias = true
        paint.isDither = true
        paint.textAlign = Paint.Align.CENTER
        // Adding 0.5 before toInt rounds non-negative values to the nearest whole number, so 120.4
        // becomes 120 and 120.6 becomes 121.
        width = (0.5f + paint.measureText(text)).toInt()
        // Ascent is negative, so negating it gives a height above the baseline: -37.3 gives 37.8,
        // then 37.
        baseline = ((0.5f + -paint.ascent()).toInt()).toFloat()
        // Baseline 37 plus descent 9.6 gives 47.1, so height is 47.
        height = (0.5f + baseline + paint.descent()).toInt()
        Log.d("Customview", "Width" + width + "Height" + height + "Height" + height)
    }

    /**
     * Accepts sizes from 20 to Holder.TOTALSIZE inclusive and ignores anything else. Width, height
     * and the shader are not recomputed here.
     */
    fun setSize(size: Int) {
        if (size > Holder.TOTALSIZE || size < 20) {
        } else {
            customSize = size
            paint.textSize = size.toFloat()
            baseline = ((0.5f + -paint.ascent()).toInt()).toFloat()

            Log.e(TAG, "SIZE" + size)
        }
    }

    /**
     * Any gradient already on the paint is only rebuilt from the new colour when shader is next
     * read.
     */
    fun setColor(color: Int) {
        customColor = color
        paint.color = color
    }

    fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
        paint.typeface = typeface
    }

    /**
     * Accepts 0 to 360 inclusive. A value such as 400 leaves the previous angle unchanged.
     */
    fun setAngle(angle: Int) {
        if (angle > 360 || angle<0) {
        } else {
            customAngle = angle
        }

    }

    companion object {
        private var TAG = "CustomTextview"
        private var customTextviewArrayList = ArrayList<CustomTextview>()

        /**
         * Returns the live shared list, not a copy, so changes made by the caller affect every
         * later use.
         */
        fun GetDB(): ArrayList<CustomTextview> {
            return database
        }

        private val database: ArrayList<CustomTextview>
            get() = customTextviewArrayList

    }
}
