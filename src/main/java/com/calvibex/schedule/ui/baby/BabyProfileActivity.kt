/*
 * Add-or-edit screen for one baby profile: with no baby id it creates a new profile, otherwise it
 * edits the profile found in BabyRepository. Form values come from editingProfile and are written
 * under the bindingFields flag, so they are not taken as user edits. If the profile is not cached
 * yet, onRefreshSuccess fills the form once a refresh finds it, unless the user has already
 * changed something. A picked avatar shows its local URI at once and starts an upload; save()
 * waits for that upload, then builds a new or copied BabyProfile and calls add or update. Auth
 * failures from the upload or the save go to onAuthRequired with a lambda that repeats the same
 * call.
 */
package com.calvibex.schedule.ui.baby

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import coil.load
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.remote.ImageUploader
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.ui.widget.SegmentedControlView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SystemBars
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.UUID

/**
 * 添加/编辑宝宝页。未登录时 [requireLogin] 拦截保存并前置登录。
 */
class BabyProfileActivity : AuthActivity() {
    override val refreshScope = SyncCoordinator.SyncScope.BABY

    /**
     * True from the start of uploadAvatar until its result is handled; while true, a second upload
     * is refused and save() is deferred.
     */
    private var avatarUploading = false
    // A save tapped during an avatar upload runs when the upload ends, so it stores the uploaded path.
    private var saveAfterUpload = false

    private lateinit var avatarView: ImageView
    private lateinit var nicknameField: FieldInputView
    private lateinit var genderSegment: SegmentedControlView
    private lateinit var birthField: FieldInputView
    private lateinit var birthInfoView: TextView
    private lateinit var heightField: FieldInputView
    private lateinit var weightField: FieldInputView

    /**
     * An empty id means create mode; a missing extra and createIntent's default of "" both end up
     * here as "".
     */
    private var editingBabyId: String = ""
    private val isCreateMode: Boolean get() = editingBabyId.isEmpty()
    /**
     * True only in edit mode when the repository had no profile for the id at onCreate; it is
     * cleared the first time onRefreshSuccess finds the profile.
     */
    private var awaitingProfile = false
    private var bindingFields = false
    /**
     * Set by any user change (text, gender, birth date, avatar); once set, a profile that arrives
     * late is stored but not bound, so the user's input is kept.
     */
    private var formDirty = false
    private var editingProfile: BabyProfile? = null
    private var genderIndex: Int = 0
    private var birthTimeMs: Long = System.currentTimeMillis()
    /**
     * Holds the picked content URI string until an upload replaces it with the path ImageUploader
     * returns; save() stores whichever value is current.
     */
    private var avatarPath: String = ""

    /**
     * OpenDocument hands back a content URI, or null when the user cancels; the launcher is
     * created as a field so it is registered before the activity starts.
     */
    private val avatarPicker = registerForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri == null) return@registerForActivityResult
        // A persistable read grant keeps the URI readable later; providers that refuse it throw
        // SecurityException, and the pick goes on without the grant.
        try {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
        }
        avatarPath = uri.toString()
        formDirty = true
        // The local image shows right away, before the upload finishes.
        avatarView.load(avatarPath) {
            crossfade(true)
            placeholder(R.drawable.ic_baby_avatar_placeholder)
            error(R.drawable.ic_baby_avatar_placeholder)
        }
        uploadAvatar(uri)
    }

    private fun uploadAvatar(uri: Uri) {
        // Only one upload runs at a time; a call while one is in flight returns without uploading
        // this uri.
        if (avatarUploading) return
        avatarUploading = true
        lifecycleScope.launch {
            // editingProfile?.id is null in create mode.
            ImageUploader.upload(contentResolver, uri, editingProfile?.id)
                .onSuccess { path ->
                    // A pick made during the upload keeps its place.
                    if (avatarPath != uri.toString()) return@onSuccess
                    avatarPath = path
                    avatarView.load(path) {
                        crossfade(true)
                        placeholder(R.drawable.ic_baby_avatar_placeholder)
                        error(R.drawable.ic_baby_avatar_placeholder)
                    }
                }
                .onFailure { error ->
                    if (AuthRequiredException.isAuthRequired(error)) {
                        // The lambda given to onAuthRequired repeats the upload for the same uri.
                        onAuthRequired { uploadAvatar(uri) }
                    } else {
                        Toast.makeText(
                            this@BabyProfileActivity,
                            R.string.avatar_upload_failed,
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            // This is reached after either outcome, so the flag is always cleared and a save that
            // was deferred still runs.
            avatarUploading = false
            if (saveAfterUpload) {
                saveAfterUpload = false
                save()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_baby_profile)

        SystemBars.applySystemBarInsets(findViewById(R.id.top_bar), top = true, adjustHeight = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.bottom_bar), bottom = true, adjustHeight = true)

        // Example: id "b1" that is not in the cache gives editingProfile null and awaitingProfile
        // true, and the form binds with create-mode defaults.
        editingBabyId = intent.getStringExtra(EXTRA_BABY_ID) ?: ""
        editingProfile = if (editingBabyId.isNotEmpty()) BabyRepository.findById(editingBabyId) else null
        awaitingProfile = !isCreateMode && editingProfile == null

        bindViews()
        bindHeader()
        bindAvatar()
        bindFields()
        bindSave()
    }

    override fun onRefreshSuccess() {
        if (!awaitingProfile) return
        // If the profile is still missing, awaitingProfile stays true and the next refresh tries
        // again.
        val baby = BabyRepository.findById(editingBabyId) ?: return
        awaitingProfile = false
        editingProfile = baby
        // The profile is kept for save(), but the form is not rebound, so user input is not
        // overwritten.
        if (formDirty) return
        bindHeader()
        bindAvatar()
        bindFields()
    }

    private fun bindViews() {
        avatarView = findViewById(R.id.iv_avatar)
        nicknameField = findViewById(R.id.field_nickname)
        genderSegment = findViewById(R.id.segment_gender)
        birthField = findViewById(R.id.field_birth)
        birthInfoView = findViewById(R.id.tv_birth_info)
        heightField = findViewById(R.id.field_height)
        weightField = findViewById(R.id.field_weight)
    }

    private fun bindHeader() {
        findViewById<TextView>(R.id.tv_title).setText(
            if (isCreateMode) R.string.baby_profile_add_title else R.string.baby_profile_title,
        )
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun bindAvatar() {
        // Each bind resets avatarPath from the profile; an empty path leaves the view showing
        // whatever the layout sets.
        avatarPath = editingProfile?.avatarPath ?: ""
        if (avatarPath.isNotEmpty()) {
            avatarView.load(avatarPath) {
                crossfade(true)
                placeholder(R.drawable.ic_baby_avatar_placeholder)
                error(R.drawable.ic_baby_avatar_placeholder)
            }
        }
        avatarView.setOnClickListener {
            // Login is required before the picker opens; only image MIME types are offered.
            requireLogin { avatarPicker.launch(arrayOf("image/*")) }
        }
    }

    private fun bindFields() {
        // The try/finally clears the flag even if binding throws; otherwise every later edit would
        // be ignored by markFormDirty.
        bindingFields = true
        try {
            bindFieldValues()
        } finally {
            bindingFields = false
        }
    }

    private fun bindFieldValues() {
        nicknameField.setFieldLabel(getString(R.string.baby_profile_field_nickname))
        nicknameField.setFieldValue(editingProfile?.nickname)

        genderSegment.setup(
            listOf(
                getString(R.string.gender_unknown),
                getString(R.string.gender_boy),
                getString(R.string.gender_girl),
            ),
        )
        // The index follows the label order above (0 unknown, 1 boy, 2 girl); with no profile it
        // defaults to 0.
        genderIndex = editingProfile?.gender ?: 0
        genderSegment.selectSegment(genderIndex)
        // A user selection marks the form dirty directly, without the bindingFields check that
        // markFormDirty makes.
        genderSegment.onSegmentSelected = { index ->
            genderIndex = index
            formDirty = true
        }

        birthField.setFieldLabel(getString(R.string.baby_profile_field_birth))
        birthField.setReadOnly(true)
        // In create mode the default birth date is one year before now.
        birthTimeMs = editingProfile?.birthTimeMs ?: defaultBirthTime()
        birthField.setFieldValue(DateUtils.dateText(birthTimeMs))
        birthField.setOnReadOnlyClick { showBirthPicker() }
        refreshBirthInfo()

        heightField.setFieldLabel(getString(R.string.baby_profile_field_height))
        heightField.editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // A value of zero or less leaves the field blank, which parseNumber reads back as 0f; 3.0
        // shows as "3" and 3.25 as "3.25".
        editingProfile?.birthHeight?.takeIf { it > 0f }?.let { heightField.setFieldValue(formatNumber(it)) }

        weightField.setFieldLabel(getString(R.string.baby_profile_field_weight))
        weightField.editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        editingProfile?.birthWeight?.takeIf { it > 0f }?.let { weightField.setFieldValue(formatNumber(it)) }

        nicknameField.editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                markFormDirty()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        heightField.editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                markFormDirty()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        weightField.editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                markFormDirty()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    private fun markFormDirty() {
        // Values written during binding fire onTextChanged too; this check keeps them from
        // counting as edits.
        if (bindingFields) return
        formDirty = true
    }

    private fun bindSave() {
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            requireLogin { save() }
        }
    }

    private fun showBirthPicker() {
        // The dialog opens on the current birth date. Calendar and DatePickerDialog both use
        // zero-based months, so the values pass straight through.
        val calendar = Calendar.getInstance().apply { timeInMillis = birthTimeMs }
        DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                calendar.set(year, month, dayOfMonth)
                birthTimeMs = calendar.timeInMillis
                formDirty = true
                birthField.setFieldValue(DateUtils.dateText(birthTimeMs))
                refreshBirthInfo()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
        ).show()
    }

    private fun refreshBirthInfo() {
        val now = System.currentTimeMillis()
        // The age text and the days to the next birthday are computed against the current time, so
        // they are recomputed on every bind and on every date pick.
        val age = DateUtils.ageText(birthTimeMs, now)
        val calendar = Calendar.getInstance().apply { timeInMillis = birthTimeMs }
        val zodiac = DateUtils.zodiac(calendar.get(Calendar.YEAR))
        val daysToNext = DateUtils.daysToNextBirthday(birthTimeMs, now)
        birthInfoView.text = getString(R.string.baby_profile_birth_info, age, zodiac, daysToNext)
    }

    private fun save() {
        // The deferred save runs from uploadAvatar once the upload ends.
        if (avatarUploading) {
            saveAfterUpload = true
            return
        }
        val nickname = nicknameField.fieldValue
        // An empty nickname stops the save and puts focus on the nickname field.
        if (nickname.isEmpty()) {
            Toast.makeText(this, R.string.baby_profile_error_nickname, Toast.LENGTH_SHORT).show()
            nicknameField.focusField()
            return
        }

        val base = editingProfile
        // Create mode builds a fresh profile with a random UUID id; edit mode copies the loaded
        // profile, so fields not on this form keep their values.
        val profile = if (isCreateMode) {
            BabyProfile(
                id = UUID.randomUUID().toString(),
                nickname = nickname,
                gender = genderIndex,
                birthTimeMs = birthTimeMs,
                birthHeight = parseNumber(heightField.fieldValue),
                birthWeight = parseNumber(weightField.fieldValue),
                avatarPath = avatarPath,
            )
        } else {
            base?.copy(
                nickname = nickname,
                gender = genderIndex,
                birthTimeMs = birthTimeMs,
                birthHeight = parseNumber(heightField.fieldValue),
                birthWeight = parseNumber(weightField.fieldValue),
                avatarPath = avatarPath,
            ) ?: run {
                Toast.makeText(this, R.string.baby_profile_load_failed, Toast.LENGTH_SHORT).show()
                return
            }
        }

        lifecycleScope.launch {
            // isCreateMode is checked again inside the coroutine; editingBabyId never changes
            // after onCreate, so it picks the same branch that built the profile.
            val result = if (isCreateMode) {
                BabyRepository.add(profile)
            } else {
                BabyRepository.update(profile)
            }
            result.onSuccess {
                Toast.makeText(this@BabyProfileActivity, R.string.baby_profile_saved, Toast.LENGTH_SHORT).show()
                // RESULT_OK tells the launching screen that a profile was added or changed.
                setResult(Activity.RESULT_OK)
                finish()
            }.onFailure { e ->
                if (AuthRequiredException.isAuthRequired(e)) {
                    // After login, the whole save runs again, including the upload wait and the
                    // nickname check.
                    onAuthRequired { save() }
                } else {
                    Toast.makeText(this@BabyProfileActivity, R.string.baby_profile_save_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun defaultBirthTime(): Long {
        val calendar = Calendar.getInstance()
        // Example: opened on 10 Mar 2024 at 09:00, this returns 10 Mar 2023 at 09:00.
        calendar.add(Calendar.YEAR, -1)
        return calendar.timeInMillis
    }

    /**
     * Blank or non-numeric text becomes 0f; for example "abc" gives 0f and "3.5" gives 3.5f.
     */
    private fun parseNumber(text: String): Float = text.toFloatOrNull() ?: 0f

    private fun formatNumber(value: Float): String =
        if (value % 1f == 0f) value.toInt().toString() else value.toString()

    companion object {
        const val EXTRA_BABY_ID = "extra_baby_id"

        // Leaving babyId at its default "" opens the screen in create mode.
        fun createIntent(context: Context, babyId: String = ""): Intent =
            Intent(context, BabyProfileActivity::class.java).apply {
                putExtra(EXTRA_BABY_ID, babyId)
            }
    }
}
