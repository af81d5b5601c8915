/*
 * A single yes-or-no check; ExploreListDataSource inserts no ad slots while it returns true.
 */
package explore;

public interface ConditionCheck {

    boolean isAllowed();

}
