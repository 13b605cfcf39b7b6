/*
 * Runs the screen for registering a vaccine. The user picks a dose and a vaccine type from list
 * dialogs, enters a batch and a date, and attaches a photo from the gallery or the camera. Each
 * selection is written into currentVaccine as it happens. On send, validateFields checks the
 * fields and uploads the photo's base64 through the presenter. When the upload succeeds, the
 * sendPhotoLiveData observer completes the vaccine with the batch, the returned picture URL and a
 * pending status, then calls sendVaccine. When sendVaccineLiveData succeeds, the screen closes, so
 * the two requests always run in that order.
 */
package br.com.ralrenor.interactions.presentation.vaccine.view

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.BaseListItem
import br.com.ralrenor.interactions.data.remote.model.DoseType
import br.com.ralrenor.interactions.data.remote.model.StatusType
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import br.com.ralrenor.interactions.data.remote.model.VaccineType
import br.com.ralrenor.interactions.domain.model.Image
import br.com.ralrenor.interactions.mechanism.DATE_FORMAT
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.VACCINE_DIALOG_FRAGMENT_TAG
import br.com.ralrenor.interactions.mechanism.camera.RetrieveImageListener
import br.com.ralrenor.interactions.mechanism.customTextField.CustomTextField
import br.com.ralrenor.interactions.mechanism.extensions.plusZero
import br.com.ralrenor.interactions.mechanism.extensions.toCustomDateFormat
import br.com.ralrenor.interactions.mechanism.extensions.toImageName
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.base.view.getContext
import br.com.ralrenor.interactions.presentation.base.view.dialog.BaseListDialog
import br.com.ralrenor.interactions.presentation.vaccine.presenter.VaccineNewRegisterPresenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.activity_vaccine_new_register.*
import org.koin.android.ext.android.getKoin
import java.io.File
import java.util.Calendar
import java.util.Date

class VaccineNewRegisterActivity : BaseActivity<VaccineNewRegisterPresenter>(),
    RetrieveImageListener {

    companion object {
        /**
         * The intent carries no extras; the screen always starts empty.
         */
        fun getStartIntent(context: Context?): Intent {
            return Intent(context, VaccineNewRegisterActivity::class.java)
        }
    }

    /**
     * Holds whichever list dialog was opened last, so its item listener can dismiss it; the dose
     * and type pickers share this field.
     */
    private var baseListDialog: BaseListDialog? = null

    /**
     * The selected items are kept so validation can see them and so the dialog opens with the
     * current choice preselected.
     */
    private var currentDose: BaseListItem? = null
    private var currentVaccineType: BaseListItem? = null
    /**
     * Null until a picture is retrieved, and reset to null when the preview's remove action is
     * used.
     */
    private var currentImage: Image? = null

    /**
     * Resolved lazily from Koin's root scope; createPresenter hands this same instance to the base
     * class.
     */
    private val presenter : VaccineNewRegisterPresenter by lazy {
        getKoin().rootScope.get<VaccineNewRegisterPresenter>()
    }

    /**
     * Filled in step by step: dose and type on selection, the date on picking, and batch, picture
     * URL and status only after the upload succeeds.
     */
    private var currentVaccine = VaccineItem()
    /**
     * The picker's initial date is the creation date of this activity; these values are never
     * reassigned, so the picker reopens there rather than at the last picked date. The month is
     * zero-based, as Calendar returns it.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private var currentYear = calendar.get(Calendar.YEAR)
    private var currentMonth = calendar.get(Calendar.MONTH)
    private var currentDay = calendar.get(Calendar.DAY_OF_MONTH)


    override fun createPresenter(context: Context): VaccineNewRegisterPresenter {
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRetrieveImageListener(this)
        // Observers are registered before any click handler, so no response can arrive unobserved.
        setupObservables()
        vaccine_dose_field_layout.onClick { showDoseSpinnerItems() }
        vaccine_type_field.onClick { showVaccineTypeSpinnerItems() }
        vaccine_date_body.onClick { showDatePicker() }
        upload_button.setOnClickListener { showPictureClick() }
        send_vaccine.setOnClickListener { validateFields() }
    }

    private fun setupObservables(){
        presenter.sendPhotoLiveData.observe(this, Observer {
            when(it.status){
                Status.LOADING -> { showLoader()}
                Status.SUCCESS -> {
                    hideLoader()
                    currentVaccine.apply {
                        // The batch is read when the upload finishes, so edits made while
                        // uploading are included.
                        batch = vaccine_batch_body.text
                        // it.data is the value returned by the photo upload and becomes the
                        // picture URL.
                        vaccinePictureUrl = it.data
                        status = StatusType.PENDING.value
                    }
                    presenter.sendVaccine(currentVaccine)
                }
                Status.ERROR -> {
                    hideLoader()
                    Toast.makeText(this,
                        getString(R.string.error_generic),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> {}
            }
        })

        presenter.sendVaccineLiveData.observe(this, Observer {
            when(it.status){
                Status.LOADING -> { showLoader()}
                Status.SUCCESS -> {
                    hideLoader()
                    // Closing the screen is the only outcome of a successful vaccine send.
                    finish()
                }
                Status.ERROR -> {
                    hideLoader()
                    Toast.makeText(this,
                        getString(R.string.error_generic),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> {}
            }
        })
    }

    /**
     * Checks run in the order dose, type, batch, date, image, and each failure returns at once, so
     * only the first missing field is flagged. Example: with a dose chosen but no type, only the
     * type field shows an error. A missing image shows a toast instead of a field error, and
     * nothing is sent.
     */
    private fun validateFields(){
        clearErrorFields()
        currentDose?.run {
            currentVaccineType?.run {
                if (vaccine_batch_body.text.isNullOrEmpty()){
                    vaccine_batch_body.setError(getString(R.string.requested_field))
                    return
                }

                if (vaccine_date_body.text.isNullOrEmpty()){
                    vaccine_date_body.setError(getString(R.string.requested_field))
                    return
                }
                currentImage?.run {
                    // Starts the upload-then-send chain; the vaccine itself is sent only from the
                    // upload success observer.
                    presenter.sendVaccinePhoto(base64)
                } ?: run{
                    Toast.makeText(getContext(), getString(R.string.image_field), Toast.LENGTH_SHORT).show()
                }

            } ?: run {
                vaccine_type_field.setError(getString(R.string.requested_field))
                return
            }
        } ?: run {
            vaccine_dose_field_layout.setError(getString(R.string.requested_field))
            return
        }
    }

    /**
     * Runs before every validation so fields the user has fixed lose their old error.
     */
    private fun clearErrorFields(){
        vaccine_dose_field_layout.setError(null)
        vaccine_type_field.setError(null)
        vaccine_batch_body.setError(null)
        vaccine_date_body.setError(null)
    }

    private fun showDoseSpinnerItems(){
        baseListDialog = BaseListDialog.newInstance(
            DoseType.getAllValuesInBaseListItem(),
            currentDose,
            object : BaseListDialog.SpinnerDialogFragmentListener {
                override fun onItemClickListener(baseListItem: BaseListItem) {
                    this@VaccineNewRegisterActivity.currentDose = baseListItem
                    // The item's id goes into the vaccine, while exhibitionName is only shown in
                    // the field.
                    currentVaccine.dose = baseListItem.id
                    vaccine_dose_field_layout.text = baseListItem.exhibitionName
                    baseListDialog?.dismiss()
                }
            },
            getString(R.string.select_dose)
        )
        // Both pickers use this same fragment tag.
        baseListDialog?.show(supportFragmentManager, VACCINE_DIALOG_FRAGMENT_TAG)
    }

    private fun showVaccineTypeSpinnerItems(){
        baseListDialog = BaseListDialog.newInstance(
            VaccineType.getAllValuesInBaseListItem(),
            currentVaccineType,
            object : BaseListDialog.SpinnerDialogFragmentListener {
                override fun onItemClickListener(baseListItem: BaseListItem) {
                    this@VaccineNewRegisterActivity.currentVaccineType = baseListItem
                    currentVaccine.type = baseListItem.id
                    vaccine_type_field.text = baseListItem.exhibitionName
                    baseListDialog?.dismiss()
                }
            },
            getString(R.string.select_vaccine_type)
        )
        baseListDialog?.show(supportFragmentManager, VACCINE_DIALOG_FRAGMENT_TAG)
    }

    private fun showDatePicker(){
        val datePickerDialog: DatePickerDialog = DatePickerDialog(
            getContext(),
            R.style.TimePickerTheme,
            DatePickerDialog.OnDateSetListener { view, year, month, day ->
                vaccine_date_body.text = "${day.toString().plusZero()}/${(month + 1).toString().plusZero()}/$year"
                currentVaccine.apply {
                    // The displayed dd/MM/yyyy text is converted to the timestamp pattern stored
                    // in getVaccine; the field text is the single source for both.
                    getVaccine = vaccine_date_body.text?.toCustomDateFormat(DATE_FORMAT, DATE_SERVER_FORMAT_TIMEZONE)
                }
            },
            currentYear,
            currentMonth,
            currentDay
        )

        // A null listener means cancel only dismisses the dialog and leaves the field and vaccine
        // unchanged.
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.cancel),
            null as DialogInterface.OnClickListener?
        )
        // Capping at the current time makes future dates unselectable.
        datePickerDialog.datePicker.maxDate = Date().time
        datePickerDialog.show()
    }

    private fun showPictureClick() {
        // The positive button opens the gallery and the negative button opens the camera, each
        // through its checked variant.
        AlertDialog.Builder(getContext())
            .setTitle(R.string.alert_picture_dialog_title)
            .setMessage(R.string.alert_picture_dialog_message)
            .setPositiveButton(R.string.alert_picture_dialog_gallery) { dialog, _ ->
                    showGalleryWithCheck()
                    dialog.dismiss()
            }
            .setNegativeButton(R.string.alert_picture_dialog_camera) { dialog, _ ->
                showCameraWithCheck()
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Called with the picked or captured image. Its name is built from the current time, and the
     * preview is refreshed right away.
     */
    override fun onRetrieveImagePath(base64: String, path: String, bitmap: Bitmap?) {
        currentImage = Image(
            toImageName(Date()),
            path,
            base64
        )
        configureImageView()
    }

    private fun configureImageView(){
        // If the file does not exist, the preview is still shown but no image is loaded into it.
        currentImage?.run {
            val file = File(path)
            if (file.exists()) {
                selected_image.findViewById<ImageView>(R.id.item_image).setImageDrawable(null)
                // Disk and memory caching are both off, so the file is always read fresh.
                Glide.with(getContext())
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(selected_image.findViewById<ImageView>(R.id.item_image))
            }
            selected_image.visibility = View.VISIBLE
            upload_button.visibility = View.GONE

            // Removing the picture clears currentImage, so validation will ask for a new one
            // before sending.
            selected_image.findViewById<TextView>(R.id.image_remove).setOnClickListener {
                selected_image.visibility = View.GONE
                upload_button.visibility = View.VISIBLE
                currentImage = null
            }
        }
    }

    private fun showLoader(){
        // Does nothing if the layout has no loader view; the message text is blanked each time.
        loader?.let { loader ->
            findViewById<TextView>(R.id.message)?.text = ""
            loader.visibility = View.VISIBLE
        }
    }

    private fun hideLoader(){
        loader?.let { loader ->
            findViewById<TextView>(R.id.message)?.text = ""
            loader.visibility = View.GONE
        }
    }

    /**
     * The layout resource for this screen, which holds every view used above.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_vaccine_new_register
    }
}
