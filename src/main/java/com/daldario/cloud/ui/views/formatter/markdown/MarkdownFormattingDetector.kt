/*
 * Finds candidate markup positions by regex and reports them through callbacks as MatchResult
 * objects. Single matches are passed straight through. Range and link detection pair up every
 * compatible combination of delimiter matches without checking nesting or overlap, so callers
 * receive many overlapping candidates and must prune them. Range results throw on groups,
 * groupValues and next, while link results throw only on next.
 */
package com.daldario.cloud.ui.views.formatter.markdown

internal class MarkdownFormattingDetector {
    /**
     * The delimiter is a regex pattern, so callers must escape special characters; each match is
     * passed to onMatch in text order.
     */
    fun detectSingle(
        sourceText: CharSequence,
        delimiter: String,
        onMatch: (MatchResult) -> Unit
    ) {
        val regex = Regex(delimiter, RegexOption.DOT_MATCHES_ALL)
        val iterator = regex.findAll(sourceText).iterator()
        while (iterator.hasNext()) {
            onMatch(iterator.next())
        }
    }

    fun detectRange(
        sourceText: CharSequence,
        delimiter: String,
        onMatch: (MatchResult) -> Unit
    ) {
        val regex = Regex(delimiter, RegexOption.DOT_MATCHES_ALL)
        // findAll matches do not overlap, so "===" searched with "==" yields a single match at
        // 0..1.
        val delimiterMatches = regex.findAll(sourceText).toList()

        // Each ordered pair i<j reports a range from the first character of match i to the last
        // character of match j. For example, "*a*b*" gives 0..2, 0..4 and 2..4, so n matches
        // produce n(n-1)/2 callbacks.
        delimiterMatches.forEachIndexed { index, delimiterMatch ->
            for (j in index + 1 until delimiterMatches.size) {
                onMatch(object : MatchResult {
                    override val range: IntRange
                        get() = IntRange(delimiterMatch.range.first, delimiterMatches[j].range.last)

                    // Only range and value are usable on this result; the other members throw.
                    override val groups: MatchGroupCollection
                        get() = throw UnsupportedOperationException()
                    override val groupValues: List<String>
                        get() = throw UnsupportedOperationException()

                    override val value: String
                        get() = sourceText.substring(range)

                    override fun next(): MatchResult? {
                        throw UnsupportedOperationException()
                    }
                })
            }
        }
    }

    /**
     * Every '[' is combined with every later ']' followed by optional whitespace and '(', and with
     * every ')' after that, so the number of candidates grows with the product of the three match
     * counts, and unbalanced or nested combinations are reported too.
     */
    fun detectUrl(sourceText: CharSequence, onMatch: (MatchResult) -> Unit) {
        val regex1 = Regex("\\[", RegexOption.DOT_MATCHES_ALL)
        val matchSequence1 = regex1.findAll(sourceText).toList()
        val regex2 = Regex("\\][\\s]*\\(", RegexOption.DOT_MATCHES_ALL)
        val matchSequence2 = regex2.findAll(sourceText).toList()
        val regex3 = Regex("\\)", RegexOption.DOT_MATCHES_ALL)
        val matchSequence3 = regex3.findAll(sourceText).toList()

        for (match1 in matchSequence1) {
            for (match2 in matchSequence2) {
                if (match2.range.first > match1.range.first) {
                    for (match3 in matchSequence3) {
                        if (match3.range.first > match2.range.first) {
                            patternDetected(
                                sourceText,
                                match1.range.first,
                                match2.range.first,
                                match2.range.last,
                                match3.range.last,
                                onMatch
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Group 0 is the whole link, group 1 the bracketed label, group 2 the parenthesised URL, and
     * groups 3 and 4 the inner text of each. For "[a](b)" these are 0..5, 0..2, 3..5, 1..1 ("a")
     * and 4..4 ("b"). An empty label such as "[](b)" gives an empty group 3 rather than failing.
     */
    private fun patternDetected(
        sourceText: CharSequence,
        startIndex: Int,
        labelEndIndex: Int,
        urlStartIndex: Int,
        endIndex: Int,
        onMatch: (MatchResult) -> Unit
    ) {
        val matchGroupCollection =
            SimpleMatchGroupCollection(
                listOf(
                    sourceText.matchGroupOf(IntRange(startIndex, endIndex)),
                    sourceText.matchGroupOf(IntRange(startIndex, labelEndIndex)),
                    sourceText.matchGroupOf(IntRange(urlStartIndex, endIndex)),
                    sourceText.matchGroupOf(IntRange(startIndex + 1, labelEndIndex - 1)),
                    sourceText.matchGroupOf(IntRange(urlStartIndex + 1, endIndex - 1)),
                )
            )
        onMatch(object : MatchResult {
            override val range: IntRange
                get() = groups[0]?.range ?: IntRange(0, 0)
            override val groups: MatchGroupCollection
                get() = matchGroupCollection
            override val groupValues: List<String>
                get() = matchGroupCollection.map { it?.value ?: "" }

            override val value: String
                get() = groupValues[0]

            override fun next(): MatchResult? {
                throw UnsupportedOperationException()
            }
        })
    }

    companion object {
        /**
         * Builds a group from the text slice and its inclusive range.
         */
        private fun CharSequence.matchGroupOf(range: IntRange) =
            MatchGroup(substring(range), range)
    }
}
