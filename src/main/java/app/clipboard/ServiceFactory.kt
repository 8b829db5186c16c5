package app.clipboard

import android.content.ClipboardManager
import android.content.Context
import app.autocorrect.CorrectionStatStore
import app.autocorrect.ExclusionStore
import app.autocorrect.PersonalSuggestionStore
import app.autocorrect.SuggestionEngine
import app.autocorrect.UsageStore
import app.emoji.usage.RecentStore
import com.garvalor.swipekeys.ime.SwipeImeService

/**
 * Callbacks and lazily created helpers of [SwipeImeService]; [kind] selects
 * which one this instance runs or builds.
 */
class ServiceFactory(val service: SwipeImeService, val kind: Int) : () -> Any {

   override fun invoke(): Any {
      // Each kind either runs a service callback and returns Unit, or builds one helper; kind 11
      // returns the current key rows, any kind above 11 the system clipboard manager.
      return when (kind) {
         0 -> {
            service.activePanel = ToolbarPanel.SETTINGS
            service.settingsView?.applyTheme(service.isDark())
            val settingsView = service.settingsView
            // The settings panel is only shown when its view exists; otherwise only the panel
            // mode changes.
            if (settingsView != null) {
               service.showPanel(settingsView)
            }
            Unit
         }
         1 -> {
            service.resetKeyboardState()
            Unit
         }
         // Returns the Boolean boxed as Any, so callers must cast the result.
         2 -> service.shouldShowSuggestions()
         3 -> {
            val dark = service.isDark()
            val keyboardView = service.keyboardView
            if (keyboardView != null) {
               // The symbol preview flag is reread on every theme pass, so a changed preference
               // takes effect here.
               val prefs = service.getSharedPreferences("swipekeys_prefs", Context.MODE_PRIVATE)
               keyboardView.setSymbolPreviewEnabled(prefs.getBoolean("symbol_preview", false))
            }

            service.keyboardView?.applyTheme(dark)
            service.suggestionBar?.setDark(dark)
            service.symbolPanel?.setDark(dark)
            service.clipboardView?.applyTheme(dark)
            service.settingsView?.applyTheme(dark)

            // Views are themed first; layout refresh and suggestion update then run with the new
            // colours, and the invalidate comes last so the redraw sees all of it.
            service.applyStripTheme(dark)
            service.applyExtrasTheme(dark)
            service.refreshLayout()
            service.refreshSuggestions()
            service.keyboardView?.invalidate()
            Unit
         }
         4 -> RecentStore(service)
         5 -> ClipboardHistoryStore(service)
         6 -> SuggestionEngine(service)
         7 -> ExclusionStore(service)
         8 -> CorrectionStatStore(service)
         9 -> UsageStore(service)
         10 -> {
            // This store gets its own action handler, created with kind 4.
            val handler = ActionHandler(service, 4)
            PersonalSuggestionStore(service, handler, service::recordDefaultSuggestionTransition, 6)
         }
         11 -> service.currentRows()
         else -> service.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      }
   }
}
