// Stand-in for the PiA SDK's Paytrail payment contract: opens the stand-in payment screen.
package eu.nets.pia.card;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import eu.nets.pia.PaymentScreenActivity;
import eu.nets.pia.ProcessResult;

public class PaytrailActivityResultContract extends ActivityResultContract<PaytrailActivityLauncherInput, ProcessResult> {
  @Override
  public Intent createIntent(Context context, PaytrailActivityLauncherInput input) {
    return PaymentScreenActivity.intent(context, input.getRegister());
  }

  @Override
  public ProcessResult parseResult(int resultCode, Intent intent) {
    return PaymentScreenActivity.result(resultCode, intent);
  }
}
