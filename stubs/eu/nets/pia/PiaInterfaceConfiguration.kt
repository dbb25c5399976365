// Stand-in for the PiA SDK's screen settings: only the card-scanner switch.
package eu.nets.pia

class PiaInterfaceConfiguration private constructor() {
  var disableCardIO = false

  companion object {
    private val instance = PiaInterfaceConfiguration()

    @JvmStatic
    fun getInstance() = instance
  }
}
