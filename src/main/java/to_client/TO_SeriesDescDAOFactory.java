package to_client;

import to_common.TO_DataSourceDAOFactory;

public class TO_SeriesDescDAOFactory {
	private TO_SeriesDescDAOFactory() {
	}
	/**
	 * creates the approppriate TO_SeriesDescDAO implementation according to the dao type
	 * 
	 * @param _daoType DAOType
	 * @return TO_SeriesDescDAO or null if the type is not supported
	 */
	public static TO_SeriesDescDAO getTimeSeriesDAO(TO_DataSourceDAOFactory.DAOType _daoType, final String _serverName, final int _databasePort, final String _databaseName, final String _user, final String _password) throws Exception{
		switch(_daoType){
		case POSTGRESQL:
			return new TO_SeriesDescDAO_Postgresql(_serverName, _databasePort, _databaseName, _user, _password);
		case ORACLE:
			return null;
		default:
			return null;
		}
	}
}
