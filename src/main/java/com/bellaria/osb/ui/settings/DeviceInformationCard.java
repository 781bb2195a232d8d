/*
 * Renders the device settings card through two instances of one Compose lambda class. An instance
 * with classId 0 calls SettingsCard and passes a second instance as its content, wrapped by
 * composableLambda. That second instance is built from the same four values with classId 1 and
 * draws the name field, helper text, a divider and the ID row. Both read the device name from the
 * shared MutableState, and edits reach the caller only through the handler remembered inside the
 * inner branch.
 */
package com.bellaria.osb.ui.settings;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.TabletKt;
import kotlin.text.StringsKt;

/**
 * Content of the "Device Information" settings card: classId 0 builds the card,
 * any other classId fills it with the device-name field and the device ID row.
 */
public final class DeviceInformationCard implements Function3 {
    /**
     * Picks the branch in invoke: 0 for the card shell, anything else for its contents.
     */
    public final int classId;
    public final MutableState deviceName;
    public final Function1 onDeviceNameChange;
    /**
     * True switches the text field and the helper text below it into their error form.
     */
    public final boolean nameMissing;
    public final String deviceId;

    public DeviceInformationCard(MutableState deviceName, Function1 onDeviceNameChange,
            boolean nameMissing, String deviceId, int classId) {
        this.classId = classId;
        this.deviceName = deviceName;
        this.onDeviceNameChange = onDeviceNameChange;
        this.nameMissing = nameMissing;
        this.deviceId = deviceId;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.classId) {
            case 0: {
                ComposerImpl composer = (ComposerImpl) obj2;
                int intValue = ((Integer) obj3).intValue();
                // The body is skipped only when the flags in obj3 match this mask and the composer
                // reports it may skip; otherwise the card is composed again.
                if ((intValue & 17) == 16 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The nested instance gets classId 1, so the card's content takes the default
                    // branch with the same state, callback, flag and ID.
                    SettingsScreenKt.SettingsCard_T042LqI("Device Information", TabletKt.getTablet(Icons.Filled.INSTANCE), SettingsScreenKt.getAccentDevice(), null, (Function3) ComposableLambdaKt.composableLambda(composer, -1172052005, true, new DeviceInformationCard(this.deviceName, this.onDeviceNameChange, this.nameMissing, this.deviceId, 1)), composer, 24966, 8);
                }
                return Unit.INSTANCE;
            }
            default: {
                ComposerImpl composer2 = (ComposerImpl) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                if ((intValue2 & 17) == 16 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    String str = (String) this.deviceName.getValue();
                    Function1 function1 = this.onDeviceNameChange;
                    RoundedCornerShape roundedCornerShape = SettingsScreenKt.fieldShape();
                    KeyboardOptions keyboardOptions = KeyboardOptions.Companion.getDefault();
                    Modifier fillMaxWidth = SizeKt.fillMaxWidth(Modifier.Companion, 1.0F);
                    composer2.startReplaceableGroup(-1633490746);
                    // The non-short-circuit | makes both changed checks run every time, so each
                    // records its current value. The DeviceNameChange handler is rebuilt only when
                    // the state object or the callback changes, or on first composition when the
                    // slot still holds Empty; otherwise the stored one is reused.
                    boolean changed = composer2.changed(this.deviceName) | composer2.changed(function1);
                    Object rememberedValue = composer2.rememberedValue();
                    if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new DeviceNameChange(function1, this.deviceName);
                        composer2.updateRememberedValue(rememberedValue);
                    }
                    // Closes the group opened before the remember step; the two calls must stay
                    // paired.
                    composer2.endReplaceableGroup();
                    SettingsScreenKt.outlinedTextField(str, (Function1) rememberedValue, fillMaxWidth, ComposableSingletons$SettingsScreenKt.lambda$347118721, this.nameMissing, keyboardOptions, roundedCornerShape, composer2);
                    SettingsScreenKt.HelperText(this.nameMissing ? "Device Name is required." : "Other devices on the network recognize this device by this name.", this.nameMissing, composer2, 0, 0);
                    SettingsScreenKt.outlineDivider(composer2);
                    // A blank ID, such as one made only of spaces, is shown as a dash instead of
                    // blank space.
                    SettingsScreenKt.KeyValueRow("Device ID", StringsKt.isBlank(this.deviceId) ? "–" : this.deviceId, composer2, 6);
                    SettingsScreenKt.HelperText("A unique identifier used to recognize this device across the network.", false, composer2, 6, 2);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
