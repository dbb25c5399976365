// Stand-in for the PiA SDK's card payment contract: opens the stand-in payment screen.
package eu.nets.pia.card;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import eu.nets.pia.PaymentScreenActivity;
import eu.nets.pia.ProcessResult;

public class CardProcessActivityResultContract extends ActivityResultContract<CardProcessActivityLauncherInput, ProcessResult> {
  @Override
  public Intent createIntent(Context context, CardProcessActivityLauncherInput input) {
    return PaymentScreenActivity.intent(context, input.getRegister());
  }

  @Override
  public ProcessResult parseResult(int resultCode, Intent intent) {
    return PaymentScreenActivity.result(resultCode, intent);
  }
}
