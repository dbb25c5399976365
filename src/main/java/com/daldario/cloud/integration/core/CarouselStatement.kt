/*
 * An incoming statement that also carries a message id and carousel cards.
 */
package com.daldario.cloud.integration.core

import com.daldario.cloud.integration.messenger.carousel.Card

class CarouselStatement(text: String, timestamp: Long, val messageId: String, val cards: List<Card>) : IncomingStatement(text, timestamp)
