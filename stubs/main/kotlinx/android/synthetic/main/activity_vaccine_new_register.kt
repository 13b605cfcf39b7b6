/*
 * Stands in for the kotlinx.android.synthetic.main.activity_vaccine_new_register properties that
 * the Kotlin Android Extensions Gradle plugin generates from
 * res/layout/activity_vaccine_new_register.xml: only the views VaccineNewRegisterActivity uses,
 * each looked up by its id with findViewById on the Activity.
 */
package kotlinx.android.synthetic.main.activity_vaccine_new_register

import android.app.Activity
import android.view.View
import android.widget.Button
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.customTextField.CustomTextField

val Activity.vaccine_dose_field_layout: CustomTextField
    get() = findViewById(R.id.vaccine_dose_field_layout)

val Activity.vaccine_type_field: CustomTextField
    get() = findViewById(R.id.vaccine_type_field)

val Activity.vaccine_batch_body: CustomTextField
    get() = findViewById(R.id.vaccine_batch_body)

val Activity.vaccine_date_body: CustomTextField
    get() = findViewById(R.id.vaccine_date_body)

val Activity.upload_button: Button
    get() = findViewById(R.id.upload_button)

val Activity.selected_image: View
    get() = findViewById(R.id.selected_image)

val Activity.send_vaccine: Button
    get() = findViewById(R.id.send_vaccine)

val Activity.loader: View
    get() = findViewById(R.id.loader)
