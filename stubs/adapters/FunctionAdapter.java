/* Stand-in for CameraX's function adapter: hands on to the wrapped function. */
package adapters;

import java.util.function.Function;

public final class FunctionAdapter implements Function<Object, Object> {
    public final Function<Object, Object> function;

    public FunctionAdapter(int kind, Function<Object, Object> function) {
        this.function = function;
    }

    @Override
    public Object apply(Object value) {
        return function.apply(value);
    }
}
