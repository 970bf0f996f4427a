/*
 * Builds styled AlertDialogs in code: a confirm dialog and a single-line text input dialog. Both
 * go through one private builder that lays out a rounded vertical card with an optional icon, a
 * title, an optional message, an optional content view and a row of two buttons. The confirm
 * callback returns a Boolean that decides whether the dialog closes, so the input dialog can stay
 * open while its validator reports an error. The builder calls show() before returning, so every
 * caller gets a dialog that is already visible. Private Context extensions convert dp to pixels
 * and make rounded backgrounds.
 */
package com.lanrania.module_custom.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanrania.module_custom.R

object OfficeDialogUtils {
    fun showInputDialog(
        context: Context,
        title: String,
        message: String? = null,
        initialText: String = "",
        hint: String = "",
        positiveText: String,
        negativeText: String = "取消",
        validator: ((String) -> String?)? = null,
        onConfirm: (String) -> Unit
    ): AlertDialog {
        val input = EditText(context).apply {
            setText(initialText)
            setSingleLine(true)
            // Runs after setText, so the cursor sits at the end of the initial text. For example,
            // "report" puts it at index 6, ready for further typing.
            setSelection(text.length)
            this.hint = hint
            textSize = 16f
            setTextColor(ContextCompat.getColor(context, R.color.office_text_primary))
            setHintTextColor(ContextCompat.getColor(context, R.color.office_text_tertiary))
            setPadding(context.dp(16), 0, context.dp(16), 0)
            background = context.roundedDrawable(
                fillColor = ContextCompat.getColor(context, R.color.office_surface_alt),
                strokeColor = ContextCompat.getColor(context, R.color.office_line),
                radius = context.dp(12).toFloat()
            )
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dp(50)
            ).apply {
                topMargin = context.dp(18)
            }
        }
        // The validator returns null for valid input, or a message to show on the field. On an
        // error, the field shows the message and takes focus again, and false is returned so
        // buildDialog keeps the dialog open. onConfirm(value) runs only for input that passes the
        // validator, or for any input when there is no validator.
        val dialog = buildDialog(
            context = context,
            title = title,
            message = message,
            contentView = input,
            positiveText = positiveText,
            negativeText = negativeText,
            destructive = false,
            iconRes = R.mipmap.office_v2_action_rename,
            onCancel = null,
            onConfirm = {
                val value = input.text?.toString() ?: ""
                val error = validator?.invoke(value)
                if (error == null) {
                    input.error = null
                    onConfirm(value)
                    true
                } else {
                    input.error = error
                    input.requestFocus()
                    false
                }
            }
        )
        // Posted so focus and keyboard requests run on a later main-thread pass, after buildDialog
        // has already called show(). The soft-input mode asks the window to keep the keyboard
        // visible while the dialog is shown.
        input.post {
            input.requestFocus()
            dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
        return dialog
    }

    /**
     * The wrapped onConfirm always returns true, so this dialog closes on every confirm tap. Only
     * destructive dialogs get an icon, and theirs is the delete icon.
     */
    fun showConfirmDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
        negativeText: String = "取消",
        destructive: Boolean = false,
        onCancel: (() -> Unit)? = null,
        onConfirm: () -> Unit
    ): AlertDialog = buildDialog(
        context = context,
        title = title,
        message = message,
        contentView = null,
        positiveText = positiveText,
        negativeText = negativeText,
        destructive = destructive,
        iconRes = if (destructive) R.mipmap.office_v2_action_delete else null,
        onCancel = onCancel,
        onConfirm = {
            onConfirm()
            true
        }
    )

    // onConfirm returns true when the dialog may be dismissed.
    private fun buildDialog(
        context: Context,
        title: String,
        message: String?,
        contentView: View?,
        positiveText: String,
        negativeText: String,
        destructive: Boolean,
        iconRes: Int?,
        onCancel: (() -> Unit)?,
        onConfirm: () -> Boolean
    ): AlertDialog {
        // Stays null until the AlertDialog is created below. The button listeners capture this
        // variable, so they can dismiss a dialog that does not yet exist when they are attached.
        var dialog: AlertDialog? = null
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(context.dp(24), context.dp(22), context.dp(24), context.dp(22))
            background = context.roundedDrawable(
                ContextCompat.getColor(context, R.color.office_surface),
                radius = context.dp(18).toFloat()
            )
        }
        // The icon is tinted with office_type_pdf when destructive, otherwise with office_brand.
        // It is excluded from accessibility, so screen readers skip it.
        if (iconRes != null) {
            root.addView(
                ImageView(context).apply {
                    setImageResource(iconRes)
                    setColorFilter(
                        ContextCompat.getColor(
                            context,
                            if (destructive) R.color.office_type_pdf else R.color.office_brand
                        )
                    )
                    setBackgroundResource(R.drawable.office_sheet_icon_bg)
                    setPadding(context.dp(14), context.dp(14), context.dp(14), context.dp(14))
                    layoutParams = LinearLayout.LayoutParams(context.dp(56), context.dp(56)).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        bottomMargin = context.dp(14)
                    }
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
            )
        }
        root.addView(
            TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.office_text_primary))
                textSize = 19f
                typeface = Typeface.DEFAULT_BOLD
                includeFontPadding = false
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        )
        // The message is skipped when it is null, empty or only whitespace. The input dialog
        // passes null by default.
        if (!message.isNullOrBlank()) {
            root.addView(
                TextView(context).apply {
                    text = message
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, R.color.office_text_secondary))
                    textSize = 14f
                    setLineSpacing(context.dp(2).toFloat(), 1f)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = context.dp(10)
                    }
                }
            )
        }
        // The content view goes below the message and above the buttons, keeping whatever layout
        // params the caller set on it.
        contentView?.let(root::addView)
        val actions = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dp(46)
            ).apply {
                topMargin = context.dp(22)
            }
        }
        actions.addView(
            context.dialogButton(
                text = negativeText,
                primary = false,
                destructive = false
            ).apply {
                // Dismissing does not fire the dialog's cancel listener, so onCancel runs once
                // here and not a second time through setOnCancelListener.
                setOnClickListener {
                    dialog?.dismiss()
                    onCancel?.invoke()
                }
            }
        )
        actions.addView(
            context.dialogButton(
                text = positiveText,
                primary = true,
                destructive = destructive
            ).apply {
                // The cast holds because dialogButton always assigns LinearLayout.LayoutParams.
                // The 12dp start margin is the gap between the two weighted buttons.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    marginStart = context.dp(12)
                }
                setOnClickListener {
                    // The dialog stays open whenever onConfirm returns false, as in the input
                    // dialog after a failed validation.
                    if (onConfirm()) {
                        dialog?.dismiss()
                    }
                }
            }
        )
        root.addView(actions)

        dialog = AlertDialog.Builder(context).create().apply {
            setView(root)
            // Cancelling by back press or outside touch routes to the same onCancel as the
            // negative button.
            setOnCancelListener { onCancel?.invoke() }
            setOnShowListener {
                window?.apply {
                    // The window background is made transparent so the root's rounded drawable
                    // shows its corners instead of the default dialog frame.
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val width = context.resources.displayMetrics.widthPixels
                    // Width is the screen width minus 48dp, capped at 360dp. At density 2.0, a
                    // 1080px screen gives min(984, 720) = 720px, and a 600px screen gives min(504,
                    // 720) = 504px.
                    val dialogWidth = (width - context.dp(48)).coerceAtMost(context.dp(360))
                    setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
        // Shown here, so the listeners above can fire only after dialog has been assigned.
        dialog.show()
        return dialog
    }

    private fun Context.dialogButton(
        text: String,
        primary: Boolean,
        destructive: Boolean
    ): TextView = TextView(this).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(
            if (primary) {
                ContextCompat.getColor(this@dialogButton, R.color.office_text_on_brand)
            } else {
                ContextCompat.getColor(this@dialogButton, R.color.office_text_secondary)
            }
        )
        textSize = 15f
        typeface = Typeface.DEFAULT_BOLD
        // A primary destructive button uses a fixed red, another primary button uses the brand
        // color, and the secondary button uses the alternate surface color. The primary stroke
        // equals its fill, so no border shows.
        val fill = when {
            primary && destructive -> Color.parseColor("#DC2626")
            primary -> ContextCompat.getColor(this@dialogButton, R.color.office_brand)
            else -> ContextCompat.getColor(this@dialogButton, R.color.office_surface_alt)
        }
        val stroke = if (primary) fill else ContextCompat.getColor(this@dialogButton, R.color.office_line)
        background = roundedDrawable(fill, stroke, dp(12).toFloat())
        // Zero width with weight 1 makes both buttons in the row share the remaining width
        // equally.
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
    }

    private fun Context.roundedDrawable(
        fillColor: Int,
        strokeColor: Int? = null,
        radius: Float
    ): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        this.cornerRadius = radius
        setColor(fillColor)
        // The stroke is 1 raw pixel, not dp, and is added only when strokeColor is given. The root
        // card passes none, so it has no border.
        strokeColor?.let { setStroke(1, it) }
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 13dp at density
     * 1.5 gives 19.5 + 0.5 = 20.0, so 20px.
     */
    private fun Context.dp(value: Int): Int =
        (value * resources.displayMetrics.density + 0.5f).toInt()
}
