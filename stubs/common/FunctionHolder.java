/* Stand-in for CameraX's function wrapper: hands on to the wrapped function. */
package common;

import java.util.function.Function;

public final class FunctionHolder implements Function<Object, Object> {
    public final Function<Object, Object> function;

    public FunctionHolder(int kind, Function<Object, Object> function) {
        this.function = function;
    }

    @Override
    public Object apply(Object value) {
        return function.apply(value);
    }
}
