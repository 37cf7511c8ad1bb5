package org.codepond.wizardroid;

/**
 * Class-stub for Android Resources class
 */
public final class R {

    public static final class id {

        public static final int step_container = 2131623945;

        public static final int wizard_next_button = 2131623948;

        public static final int wizard_previous_button = 2131623949;

        public static final int horizontal_line = 2131625454;

        public static final int wizard_button_bar = 2131625455;

    }


    public static final class layout {

        public static final int wizard = 2130903249;

    }


    public static final class string {

        public static final int action_finish = 2131165243;

        public static final int action_next = 2131165244;

        public static final int action_previous = 2131165245;
    }
}
