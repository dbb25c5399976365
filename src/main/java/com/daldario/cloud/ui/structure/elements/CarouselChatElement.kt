/*
 * Wraps a carousel statement as an incoming element of type CarouselElement.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.integration.core.CarouselStatement

class CarouselChatElement(val statement: CarouselStatement) : IncomingChatElement(CarouselElement, statement)
