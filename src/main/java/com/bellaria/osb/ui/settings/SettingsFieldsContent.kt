/*
 * Builds the device-naming form inside the caller's Column: a name field, an optional description
 * field, helper text, the device id, an inline error and a Save button. All state lives in
 * MutableState holders owned by the caller. This function only reads and writes those holders.
 * Save passes the name and description to onSave along with a result callback. That callback then
 * sets the saved, error and description states from whether an error string came back.
 */
package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bellaria.osb.R

/**
 * OutlinedTextField with optional error state.
 */
@Composable
internal fun ColumnScope.SettingsFields(
    deviceId: String,
    canSave: Boolean,
    onSave: (String, String, (String?) -> Unit) -> Unit,
    nameState: MutableState<String>,
    errorState: MutableState<String?>,
    descriptionState: MutableState<String>,
    savedState: MutableState<Boolean>
) {
    // Editing the name clears any shown error and resets saved to false. After a successful save,
    // this is the only edit in this form that re-enables the button.
    OutlinedTextField(
        value = nameState.value,
        onValueChange = { newValue ->
            nameState.value = newValue
            if (errorState.value != null) errorState.value = null
            savedState.value = false
        },
        label = { Text("Name") },
        singleLine = true,
        isError = errorState.value != null,
        visualTransformation = KeyVisualTransformation.INSTANCE,
        keyboardOptions = KeyboardOptions(),
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth(),
    )

    // Description edits leave savedState alone. After a save, changing only the description keeps
    // the button disabled.
    OutlinedTextField(
        value = descriptionState.value,
        onValueChange = { descriptionState.value = it },
        label = { Text("Description (optional)") },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth(),
    )

    HelperText("Names this device in the admin console and to other devices in the store")
    DeviceIdInline(deviceId)

    // Inline error rendered directly above the Save button.
    errorState.value?.let { error ->
        HelperText(error, true)
    }

    // Any old error is cleared before onSave runs. After a successful save the button reads
    // "Saved ✓" and stays disabled until the name is edited again.
    Button(
        onClick = {
            errorState.value = null
            onSave(nameState.value, descriptionState.value) { error ->
                // Result callback: null means the save succeeded.
                savedState.value = error == null
                // On failure the message is shown above the button and saved stays false. For
                // example, an error of "taken" leaves Save enabled, provided canSave is true.
                errorState.value = error
                if (error == null) {
                    // After a success only the description is cleared. The saved name stays in the
                    // field.
                    descriptionState.value = ""
                }
            }
        },
        enabled = canSave && !savedState.value,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // "Saved ✓" replaces the button label while set.
        if (savedState.value) {
            Text("Saved ✓")
        } else {
            Text(stringResource(R.string.btn_save_device_name))
        }
    }
}
