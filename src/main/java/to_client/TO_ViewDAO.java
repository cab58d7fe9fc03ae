package to_client;

public interface TO_ViewDAO  {

    /**
     * Returns the views of the given owner and of to_root, ordered by position.
     */
    public java.util.Collection<TO_View> getViews( TO_User _owner ) throws Exception;

    /**
     * Inserts or updates the view and position of the view ( in TO_View.globalViews ) to server.
     */
    public void insertUpdateView( TO_View _view ) throws Exception;

    /**
     * Deletes the view from the database.
     *
     * @param _view The view in question
     */
    public void deleteView( TO_View _view ) throws Exception;

    public void commit();

    public void rollback();

    public void close();

    public boolean isClosed();
}
