/*
 * Lets the user edit the stored page address and auto-start flag. The fields are filled from
 * TvPrefs on creation. Both buttons save through one validating step: Save then shows a toast, and
 * the test button closes the screen.
 */
package id.web.dkm.tvapp

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import id.web.dkm.tvapp.databinding.ActivitySettingsBinding

class TvSettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.urlInput.setText(TvPrefs.getTvUrl(this))
        binding.autoStartCheckbox.isChecked = TvPrefs.isAutoStartEnabled(this)

        binding.saveButton.setOnClickListener {
            if (saveSettings()) {
                Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show()
            }
        }
        // Closing brings the TV page back, which loads the new address on resume.
        binding.testButton.setOnClickListener {
            if (saveSettings()) {
                finish()
            }
        }
    }

    /**
     * Trims the typed address and refuses an empty result, for example three spaces, by marking
     * the field with an error and leaving storage untouched. It returns whether it saved, so
     * callers toast or close only on success.
     */
    private fun saveSettings(): Boolean {
        val url = binding.urlInput.text.toString().trim()
        if (url.isEmpty()) {
            binding.urlInput.error = getString(R.string.settings_url_required)
            return false
        }
        TvPrefs.save(this, url, binding.autoStartCheckbox.isChecked)
        return true
    }
}
