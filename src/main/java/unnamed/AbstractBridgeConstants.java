/*
 * Abstract constants holder that adds a DEFAULT_MODE value of zero.
 */
package unnamed;

public abstract class AbstractBridgeConstants extends ConstantsBase
{
    public static final int DEFAULT_MODE = 0;
}
