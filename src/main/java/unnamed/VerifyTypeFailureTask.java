/*
 * Reports the failed verification-type query as error 9999, reaching the delegate through the
 * callback's controller.
 */
package unnamed;

class VerifyTypeFailureTask implements Runnable {
    final VerifyTypeCallback owner;

    VerifyTypeFailureTask(VerifyTypeCallback verifyTypeError) {
        this.owner = verifyTypeError;
    }

    @Override
    public void run() {
        owner.owner.delegate.requestFailed("9999", "验证方式查询失败");
    }
}
