/*
 * Holds the texts and display settings of the bot's feedback UI. These arrive through Gson under
 * the serialized names, through applyOther from another configuration, or from a Parcel. Assigning
 * the dictionary fills empty instant-feedback texts from it and always replaces
 * negativeFeedbackQuestion. negativeOptions builds the two choices offered after negative feedback
 * from the current texts. writeToParcel and the Parcel constructor must keep the same order: two
 * ints, nine strings, then the dictionary.
 */
package com.daldario.cloud.integration.bot

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.annotation.IntDef
import com.daldario.cloud.core.utils.readSafeString
import com.daldario.cloud.integration.bot.annotations.FeedbackUse
import com.daldario.cloud.integration.core.configuration.Applyable
import com.google.gson.annotations.SerializedName
import kotlin.annotation.AnnotationRetention

@Deprecated(message = "Will be removed in a future release")
class FeedbackConfiguration() : Parcelable, Applyable {
    /**
     * The companion is named CREATOR so that Android finds the Parcelable creator, and it also
     * holds the constants for type and badFeedbackType.
     */
    companion object CREATOR : Parcelable.Creator<FeedbackConfiguration> {
        /**
         * Values for type: 0 shows icons and 1 shows texts.
         */
        const val IconicFeedback = 0
        const val TextualFeedback = 1
        const val NotAllowed = "Feedback is not allowed"
        const val DIALOG_TYPE_TEXT_AND_MULTIPLE = 0
        const val DIALOG_TYPE_MULTIPLE_CHOICE = 1
        const val DIALOG_TYPE_OPEN_TEXT = 2
        const val DIALOG_TYPE_UNKNOWN = -1

        /**
         * Source-only IntDef, so lint checks badFeedbackType against these four values but nothing
         * checks them at runtime.
         */
        @IntDef(DIALOG_TYPE_TEXT_AND_MULTIPLE, DIALOG_TYPE_MULTIPLE_CHOICE, DIALOG_TYPE_OPEN_TEXT, DIALOG_TYPE_UNKNOWN)
        @Retention(AnnotationRetention.SOURCE)
        annotation class FeedbackDialogType
        override fun createFromParcel(parcel: Parcel): FeedbackConfiguration {
            return FeedbackConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    @FeedbackUse(
        description = "some default texts are taken from this property"
    )
    var dictionary: MutableMap<String, String> = mutableMapOf()
        set(value) {
            // The field is assigned before fillDefaults runs, and only blank texts are filled. For
            // example, with instantFeedbackGeneralReplyText empty and dictionary["received"] =
            // "Thanks", the text becomes "Thanks", while a text that is already set is kept.
            field = value
            fillDefaults(value)
        }

    @SerializedName("feedbackType")
    @FeedbackUse(
        description = "Defines the feedback UI display type. can be icons or texts"
    )
    /**
     * Defaults to TextualFeedback (1), so in applyOther another configuration whose type is 1
     * counts as unchanged and is not copied.
     */
    var type = TextualFeedback

    @SerializedName("feedbackCustomiseText")
    @FeedbackUse(
        description = "In textual typed feedback, the label content before buttons"
    )
    var customiseText: String = ""
        /**
         * Writes come from inside the module, reflection in applyOther, Gson and the Parcel
         * constructor.
         */
        internal set

    @SerializedName("feedbackPositiveButtonText")
    @FeedbackUse(
        description = "In textual typed feedback, the positive feedback text"
    )
    var positiveButtonText: String = ""
        internal set

    @SerializedName("feedbackNegativeButtonText")
    @FeedbackUse(
        description = "In textual typed feedback, the negative feedback text"
    )
    var negativeButtonText: String = ""
        internal set

    @SerializedName("feedbackPositiveIcon")
    var positiveIcon: String = ""
        internal set

    @SerializedName("feedbackNegativeIcon")
    var negativeIcon: String = ""
        internal set

    @FeedbackUse(
        description = "Displayed as bubbled text once bad feedback is selected."
    )
    /**
     * Has no SerializedName and is not parceled, so the dictionary setter is the only code here
     * that assigns it.
     */
    var negativeFeedbackQuestion: String = ""

    @SerializedName("instantFeedbackInaccurateButtonText")
    @FeedbackUse(
        description = "Multiple choice search problem"
    )
    var instantFeedbackInaccurateButtonText = ""
        internal set

    @SerializedName("instantFeedbackIrrelevantButtonText")
    @FeedbackUse(
        description = "Multiple choice problem with answer. will lead to the open text feedback."
    )
    var instantFeedbackIrrelevantButtonText = ""
        internal set

    @SerializedName("instantFeedbackGeneralReplyText")
    @FeedbackUse(
        description = "will be displayed in an incoming bubble after user sent a feedback"
    )
    var instantFeedbackGeneralReplyText = ""
        internal set

    @SerializedName("instantFeedbackNegativeFeedbackReplyText")
    @FeedbackUse(
        description = "will be displayed in an incoming bubble after user selected to give open text"
    )
    var instantFeedbackNegativeFeedbackReplyText: String = ""
        internal set

    @SerializedName("instantFeedbackTextualFeedbackRequestText")
    @FeedbackUse(
        description = "will be displayed in an incoming bubble after negative feedback - irrelevant answer had been chosen"
    )
    var instantFeedbackTextualFeedbackRequestText: String = ""
        internal set

    @SerializedName("instantFeedbackProvideFeedbackButtonText")
    @FeedbackUse(
        description = "will be displayed as a quick option when irrelevant after negative feedback - irrelevant answer had been chosen"
    )
    var instantFeedbackProvideFeedbackButtonText: String = ""
        internal set

    @SerializedName("feedbackDisclaimerText")
    var disclaimerText = ""
        internal set

    @SerializedName("feedbackBoxText")
    var feedbackBoxTextHint = ""
        internal set

    @SerializedName("feedbackBottomText")
    var submitNegativeButtonText = ""
        internal set

    // Texts not yet set are taken from the dictionary; the dialog title always is.
    private fun fillDefaults(dictionary: Map<String, String>) {
        if (instantFeedbackProvideFeedbackButtonText.isEmpty()) {
            instantFeedbackProvideFeedbackButtonText = dictionary["actionButton"] ?: ""
        }
        if (instantFeedbackIrrelevantButtonText.isEmpty()) {
            instantFeedbackIrrelevantButtonText = dictionary["missingOrIncorrectInfo"] ?: ""
        }
        if (instantFeedbackInaccurateButtonText.isEmpty()) {
            instantFeedbackInaccurateButtonText = dictionary["incorrectSearchResult"] ?: ""
        }
        if (instantFeedbackGeneralReplyText.isEmpty()) {
            instantFeedbackGeneralReplyText = dictionary["received"] ?: ""
        }
        if (instantFeedbackNegativeFeedbackReplyText.isEmpty()) {
            instantFeedbackNegativeFeedbackReplyText = dictionary["actionPrompt"] ?: ""
        }
        // Unlike the texts above, this is overwritten even when already set, so a dictionary
        // without "dialogTitle" clears the question to "".
        negativeFeedbackQuestion = dictionary["dialogTitle"] ?: ""
    }

    @FeedbackDialogType
    @SerializedName("feedbackDialogType")
    @FeedbackUse(
        description = "Defines the type of the bad feedback. Currently there is only one type support"
    )
    var badFeedbackType = DIALOG_TYPE_TEXT_AND_MULTIPLE

    /**
     * A new array is built on each read, so text changes made after construction, for example by
     * applyOther, appear in the next read.
     */
    val negativeOptions: Array<NegativeOptionAction>
        get() {
            // Only the second (irrelevant answer) option carries a follow-up prompt and quick
            // option, which lead to the open text feedback; the first has text and reason alone.
            return arrayOf(
                NegativeOptionAction(
                    instantFeedbackInaccurateButtonText,
                    "wrongContent"
                ),
                NegativeOptionAction(
                    instantFeedbackIrrelevantButtonText,
                    "wrongAnswer",
                    instantFeedbackTextualFeedbackRequestText,
                    instantFeedbackProvideFeedbackButtonText
                )
            )
        }

    /**
     * Collects, by reflection, every declared field that carries FeedbackUse, then logs its
     * current value with its description, followed by the negative options, in one info message
     * under the "feedback" tag.
     */
    fun logFeedbackConfigurations() {
        val logMessage = StringBuilder("\n############################################\n\n")
        logMessage.append(">>> Feedback configurations texts: <<<\n\n")
        logMessage.append(
            javaClass.declaredFields.filter { field ->
                field.isAnnotationPresent(FeedbackUse::class.java)
            }.map { field ->
                field.getAnnotation(FeedbackUse::class.java)?.let { feedbackUse ->
                    "${field.name} = ${field.get(this)}\n\t(desc= ${feedbackUse.description})"
                }
            }.joinToString("\n\n")
        )
        logMessage.append("\n\n############################################\n\n")
        logMessage.append(">>> Negative feedback options: <<<\n\n")
        // Appending the List uses its toString, so the options appear in brackets separated by
        // commas.
        logMessage.append(
            negativeOptions.map {
                "text = ${it.text}, actionPrompt = ${it.actionPrompt}, actionOption = ${it.actionOption}"
            }
        )
        logMessage.append("\n\n############################################\n")
        Log.i("feedback", "$logMessage")
    }

    /**
     * actionPrompt and actionOption stay null for an option with no follow-up, such as the first
     * entry of negativeOptions.
     */
    class NegativeOptionAction(var text: String, var reason: String, var actionPrompt: String?=null, var actionOption: String?=null)

    // Copies every String or Int field of the other configuration that differs from the default value.
    override fun applyOther(other: Any?) {
        (other as? FeedbackConfiguration)?.let { newFeedback ->
            val defaultConfiguration = FeedbackConfiguration()
            // Keeps only String and primitive int fields, so the dictionary map is skipped here
            // and handled below. Static constants from the companion also match, but they always
            // equal the default and are never written.
            val stringOrIntFields = newFeedback.javaClass.declaredFields.filter {
                it.type == String::class.java || it.type == Int::class.javaPrimitiveType
            }
            for (field in stringOrIntFields) {
                val newValue = field.get(newFeedback)
                val defaultValue = field.get(defaultConfiguration)

                // Compared with equals against a fresh instance. For example, other.type = 0
                // differs from the default 1 and is copied, but other.type = 1 leaves this.type
                // unchanged even when it is 0. An empty string in other never clears a text here.
                if (newValue != defaultValue)
                    field.set(this, newValue)
            }
            // The dictionary is copied only into an empty one. putAll changes the map in place, so
            // the setter and fillDefaults do not run.
            if (this.dictionary.isEmpty() && newFeedback.dictionary.isNotEmpty()) {
                dictionary.putAll(newFeedback.dictionary)
            }
        }
    }

    /**
     * The order here must match the Parcel constructor exactly, because values are read back by
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(badFeedbackType)
        parcel.writeString(negativeButtonText)
        parcel.writeString(positiveButtonText)
        parcel.writeString(customiseText)
        parcel.writeString(instantFeedbackProvideFeedbackButtonText)
        parcel.writeString(instantFeedbackTextualFeedbackRequestText)
        parcel.writeString(instantFeedbackIrrelevantButtonText)
        parcel.writeString(instantFeedbackInaccurateButtonText)
        parcel.writeString(instantFeedbackGeneralReplyText)
        parcel.writeString(instantFeedbackNegativeFeedbackReplyText)
        // The icons, disclaimerText, feedbackBoxTextHint, submitNegativeButtonText and
        // negativeFeedbackQuestion are not written, so a configuration read back keeps their
        // defaults.
        parcel.writeMap(dictionary)
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written.
        return 0
    }

    /**
     * Delegates to the empty constructor first, so every field not read below keeps its default.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        badFeedbackType = parcel.readInt()
        negativeButtonText = parcel.readSafeString()
        positiveButtonText = parcel.readSafeString()
        customiseText = parcel.readSafeString()
        instantFeedbackProvideFeedbackButtonText = parcel.readSafeString()
        instantFeedbackTextualFeedbackRequestText = parcel.readSafeString()
        instantFeedbackIrrelevantButtonText = parcel.readSafeString()
        instantFeedbackInaccurateButtonText = parcel.readSafeString()
        instantFeedbackGeneralReplyText = parcel.readSafeString()
        instantFeedbackNegativeFeedbackReplyText = parcel.readSafeString()
        // readMap fills the existing map directly rather than going through the setter, so
        // fillDefaults does not run and negativeFeedbackQuestion stays empty.
        parcel.readMap(dictionary, String::class.java.classLoader)
    }
}
