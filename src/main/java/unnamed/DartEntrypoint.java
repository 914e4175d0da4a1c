/*
 * Value type naming a Dart bundle path, an optional library path and a function name. Equality and
 * hashing use only the bundle path and function name, so two entrypoints differing only in
 * libraryPath are equal and share a hash.
 */
package unnamed;

public final class DartEntrypoint
{
    public final String bundlePath;

    public final String functionName;

    public final String libraryPath;

    /**
     * The two-argument form leaves libraryPath null.
     */
    public DartEntrypoint(String bundlePath, String functionName)
    {
        this.bundlePath = bundlePath;
        this.libraryPath = null;
        this.functionName = functionName;
    }

    public DartEntrypoint(String bundlePath, String libraryPath, String functionName)
    {
        this.bundlePath = bundlePath;
        this.libraryPath = libraryPath;
        this.functionName = functionName;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        else if (other != null && this.getClass() == other.getClass())
        {
            DartEntrypoint otherEntrypoint = (DartEntrypoint) other;
            return !this.bundlePath.equals(otherEntrypoint.bundlePath)
                    ? false
                    : this.functionName.equals(otherEntrypoint.functionName);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        int result = this.bundlePath.hashCode();
        // Combines the same two fields that equals compares, keeping the hash consistent with
        // equality.
        result = 31 * result + this.functionName.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        // The text omits libraryPath.
        return "DartEntrypoint( bundle path: " + this.bundlePath + ", function: " + this.functionName + " )";
    }
}
