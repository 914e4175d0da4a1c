/*
 * A final subclass of BaseCommand that adds no members.
 */
package unnamed;

public final class StubCommand extends BaseCommand {
}
