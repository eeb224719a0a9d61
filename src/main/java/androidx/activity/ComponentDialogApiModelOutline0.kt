/*
 * Gives static, stateless wrappers over Android framework and AppCompat members, each passing its
 * arguments unchanged to one constructor, property or method and returning the result, so callers
 * reach these APIs through one object. No state is shared and no call order is required.
 */
package androidx.activity

import android.app.Notification
import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.widget.SearchView

object ComponentDialogApiModelOutline0 {
    /**
     * Returns the dialog's onBackInvokedDispatcher property as is.
     */
    @JvmStatic
    fun getBackInvokedDispatcher(
        componentDialog: ComponentDialog,
    ): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }
    /**
     * Has no body, so calling it has no effect.
     */
    @JvmStatic
    fun noOp() {
        // Empty body
    }
    /**
     * Writes the value into the given Configuration in place, with no range check.
     */
    @JvmStatic
    fun setColorMode(
        configuration: Configuration,
        value: Int,
    ) {
        configuration.colorMode = value
    }
    @JvmStatic
    fun createNotificationChannel(
        id: String,
        name: CharSequence,
        importance: Int,
    ): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }
    @JvmStatic
    fun createShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }
    /**
     * Builds the exception without throwing it, so the caller chooses whether to throw.
     */
    @JvmStatic
    fun createUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }
    /**
     * Passes the mode value to the view without validating it.
     */
    @JvmStatic
    fun setSearchAutoCompleteInputMethodMode(
        searchAutoComplete: SearchView.SearchAutoComplete,
        value: Int,
    ) {
        searchAutoComplete.setInputMethodMode(value)
    }
    @JvmStatic
    fun refreshSearchAutoComplete(searchAutoComplete: SearchView.SearchAutoComplete) {
        searchAutoComplete.refreshAutoCompleteResults()
    }
    /**
     * Only sets the field on these LayoutParams and does not apply them to any window.
     */
    @JvmStatic
    fun setLayoutInDisplayCutoutMode(
        layoutParams: WindowManager.LayoutParams,
        value: Int,
    ) {
        layoutParams.layoutInDisplayCutoutMode = value
    }
    @JvmStatic
    fun createProgressStyle(): Notification.ProgressStyle {
        return Notification.ProgressStyle()
    }
    /**
     * Wraps the intent in a new JobWorkItem but does not enqueue it.
     */
    @JvmStatic
    fun createJobWorkItem(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }
}
