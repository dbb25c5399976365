// Stand-in for the PiA SDK's saved-card model.
package eu.nets.pia.data.model

enum class SchemeType { VISA, MASTER_CARD, AMEX, DANKORT, DINERS_CLUB_INTERNATIONAL, SGROUP, JCB, MAESTRO, OTHER }

class TokenCardInfo(val tokenId: String, val schemeId: SchemeType, val expiryDate: String, val cvcRequired: Boolean)
