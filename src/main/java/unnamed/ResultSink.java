package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Answers a failed Bluetooth task as an error, with a code per kind: 0 connectObd, 1
 * bluetoothState, 2 listBondedDevices.
 */
public final class ResultSink implements Function1<Throwable, Unit> {
    private static final String[] CODES = {"obd_connect", "bluetooth_state", "bonded_devices"};

    public final int kind;
    public final MethodResultCallback result;

    public ResultSink(int kind, MethodResultCallback result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final Unit invoke(Throwable error) {
        String message = error.getMessage();
        result.error(CODES[kind], message != null ? message : error.toString(), null);
        return Unit.INSTANCE;
    }
}
