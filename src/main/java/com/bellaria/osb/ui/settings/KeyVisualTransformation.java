/*
 * Displays a key through formatKey and maps cursor offsets between the raw and displayed text,
 * acting as its own OffsetMapping.
 */
package com.bellaria.osb.ui.settings;

import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.input.OffsetMapping;
import androidx.compose.ui.text.input.TransformedText;
import androidx.compose.ui.text.input.VisualTransformation;

/** Shows a key in groups of four characters, one separator between groups. */
public final class KeyVisualTransformation implements VisualTransformation, OffsetMapping {
    public static final KeyVisualTransformation INSTANCE = new KeyVisualTransformation();

    @Override
    public final TransformedText filter(AnnotatedString annotatedString) {
        return new TransformedText(new AnnotatedString(SettingsScreenKt.formatKey(annotatedString.getText()), java.util.Collections.emptyList(), java.util.Collections.emptyList()), this);
    }

    @Override
    public final int originalToTransformed(int i) {
        if (i <= 0) {
            return 0;
        }
        // One separator precedes each full group of four: 4 maps to 4, before the first separator,
        // and 5 maps to 6.
        return (i - 1) / 4 + i;
    }

    @Override
    public final int transformedToOriginal(int i) {
        if (i <= 0) {
            return 0;
        }
        // Every fifth displayed slot is a separator: 5 and 6 map back to 4 and 5.
        return i - (i / 5);
    }
}
