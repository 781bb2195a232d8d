package com.bellaria.osb.ui.theme;

import androidx.compose.material3.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

public abstract class TypeKt {
    /**
     * Only four text styles are set here; Typography keeps its defaults for the rest.
     */
    public static final Typography AppTypography = new Typography(new TextStyle(0L, TextUnitKt.getSp(35), FontWeight.Bold, TextUnitKt.getSp(5), 16777081), new TextStyle(0L, TextUnitKt.getSp(22), FontWeight.Bold, 0L, 16777209), new TextStyle(0L, TextUnitKt.getSp(20), FontWeight.SemiBold, TextUnitKt.getSp(2), 16777081), new TextStyle(0L, TextUnitKt.getSp(18), FontWeight.SemiBold, 0L, 16777209), 32062);
}
