/*
 * Holds a list of prentice entries, each of which builds its own display text.
 */
package com.meltezo.videoearn.remote.model;

import android.graphics.Color;
import android.text.SpannableString;

import com.android.base.helper.SpanBuilder;

import java.util.List;

public class VmPrentice extends BaseVm {
    public List<Prentice> result;

    public static class Prentice extends BaseVm {
        /**
         * Parsed once, when the class loads, and shared by all entries.
         */
        private static int color = Color.parseColor("#333333");
        public String apprenticeAvatarUrl;
        public String apprenticeId;
        public String apprenticeMobile;
        public int apprenticeDevoteGold;

        /**
         * Only the first line, the id, gets size 14 and this color, because the span runs from 0
         * to idLine.length(). The mobile line after the newline keeps the default style.
         */
        public SpannableString getDescSpannable() {
            String idLine = "淘视频号：" + apprenticeId;
            String mobileLine = "手机号 " + apprenticeMobile;
            return SpanBuilder.create(idLine + "\n" + mobileLine)
                    .textSize(14, 0, idLine.length())
                    .textColor(color, 0, idLine.length())
                    .build();
        }

        /**
         * For example, a contribution of 50 gives "50金币".
         */
        public String getDevoteText() {
            return apprenticeDevoteGold + "金币";
        }
    }
}
