package com.velterio.flowlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int horizontalPadding = 2130969141;
        public static final int verticalPadding = 2130969877;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int FlowLayout_horizontalPadding = 0;
        public static final int FlowLayout_itemSpacing = 1;
        public static final int FlowLayout_lineSpacing = 2;
        public static final int FlowLayout_verticalPadding = 3;
        public static final int[] FlowLayout = {2130969141, 2130969203, 2130969303, 2130969877};

        private styleable() {
        }
    }
}
