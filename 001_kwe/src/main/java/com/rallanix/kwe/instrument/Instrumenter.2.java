package com.rallanix.kwe.instrument;

import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;

// Constant descriptor arrays that name the hook methods and their signatures for each
// instrumented call site.
public class Instrumenter implements LogChangeInterestedParty
{
    /**
     * Each array holds four strings: the opcode mnemonic, the owning class in dotted form, the
     * hook method name and its JVM method descriptor. Here the descriptor reads (int, String,
     * String, String, Object, Object[]) -> boolean. Six values must be on the operand stack in
     * that order, the int deepest and the Object[] on top, before the call. The name and
     * descriptor must match a static method of HookMethods exactly. invokestatic resolves by both,
     * and a mismatch fails with NoSuchMethodError when the call is linked.
     */
    private static final String[] SESSIONSETATTRIBUTEENTRY = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           "methodEntry",
                                                                           "(ILjava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/Object;" +
                                                                           "[Ljava/lang/Object;" +
                                                                           ")Z"};

    /**
     * Exit hooks take one reference and return void, so the call consumes that value and leaves
     * nothing on the stack. Here the parameter is typed Object.
     */
    private static final String[] SESSIONSETATTRIBUTEEXIT = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "sessionSetAttributeExit",
                                                                          "(Ljava/lang/Object;)V"};

    /**
     * The contents equal SESSIONSETATTRIBUTEENTRY, but this is a separate array. Editing one
     * descriptor leaves the other site's call unchanged.
     */
    private static final String[] SESSIONINVALIDATEENTRY = new String[] {"invokestatic",
    																	 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                         "methodEntry",
                                                                         "(ILjava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/Object;" +
                                                                         "[Ljava/lang/Object;" +
                                                                         ")Z"};

    /**
     * The session invalidate exit takes a single Object and returns void. Only one reference is
     * left for it on the stack.
     */
    private static final String[] SESSIONINVALIDATEEXIT = new String[] {"invokestatic",
    																	"com.rallanix.kwe.workanalysis.HookMethods",
                                                                        "sessionInvalidateExit",
                                                                        "(Ljava/lang/Object;)V"};

    /**
     * This is the only entry hook here that returns a byte array ([B) rather than a boolean. Its
     * descriptor reads (int, String, String, String, Object, String, byte[]) -> byte[], so seven
     * values are pushed and the call leaves a reference on the stack, not an int. Code emitted
     * after the call has to handle that reference.
     */
    private static final String[] JSPLOADERDEFCLASSENTRY = new String[] {"invokestatic",
    																	 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                         "jspLoaderDefClassMethodEntry",
                                                                         "(ILjava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/Object;" +
                                                                         "Ljava/lang/String;" +
                                                                         "[B" +
                                                                         ")[B"};

    /**
     * The exit for the define-class site takes a single Object, even though its entry hook works
     * with a byte array.
     */
    private static final String[] JSPLOADERDEFCLASSEXIT = new String[] {"invokestatic",
    																	"com.rallanix.kwe.workanalysis.HookMethods",
                                                                        "jspLoaderDefClassMethodExit",
                                                                        "(Ljava/lang/Object;)V"};

    /**
     * methodEntryForceTimings has the same descriptor as methodEntry. A call site can switch
     * between the two by name alone, with no change to what is pushed before the call.
     */
    private static final String[] SQLCALLABLEEXECUTEQUERYENTRY = new String[] {"invokestatic",
    																		   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                               "methodEntryForceTimings",
                                                                               "(ILjava/lang/String;" +
                                                                               "Ljava/lang/String;" +
                                                                               "Ljava/lang/String;" +
                                                                               "Ljava/lang/Object;" +
                                                                               "[Ljava/lang/Object;" +
                                                                               ")Z"};

    /**
     * The exit parameter is declared as java.sql.ResultSet, so the one value on the stack at the
     * call must be a ResultSet reference, or null. SQLPREPAREDEXECUTEQUERYEXIT,
     * SQLSTATEMENTEXECUTEQUERYEXIT and SQLSTATEMENTGETRESULTSETEXIT use the same type.
     */
    private static final String[] SQLCALLABLEEXECUTEQUERYEXIT = new String[] {"invokestatic",
    																		  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                              "sqlCallableExecuteQueryExit",
                                                                              "(Ljava/sql/ResultSet;)V"};

    /**
     * This has the same descriptor and hook as SQLCALLABLEEXECUTEQUERYENTRY. Only the matching
     * exit differs, taking Object here instead of ResultSet.
     */
    private static final String[] SQLCALLABLEEXECUTEUPDATEENTRY = new String[] {"invokestatic",
    																			"com.rallanix.kwe.workanalysis.HookMethods",
                                                                                "methodEntryForceTimings",
                                                                                "(ILjava/lang/String;" +
                                                                                "Ljava/lang/String;" +
                                                                                "Ljava/lang/String;" +
                                                                                "Ljava/lang/Object;" +
                                                                                "[Ljava/lang/Object;" +
                                                                                ")Z"};

    /**
     * The exit parameter is typed Object, so any reference may be passed.
     */
    private static final String[] SQLCALLABLEEXECUTEUPDATEEXIT = new String[] {"invokestatic",
    																		   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                               "sqlCallableExecuteUpdateExit",
                                                                               "(Ljava/lang/Object;)V"};

    /**
     * The last parameter here is a String, not an Object[]: (int, String, String, String, Object,
     * String) -> boolean. The call site pushes one String after the Object instead of building an
     * argument array. SQLCONNECTIONCALLENTRY, SQLSTATEMENTEXECUTEQUERYENTRY,
     * SQLSTATEMENTEXECUTEUPDATEENTRY, SQLSTATEMENTEXECUTEENTRY and SQLSTATEMENTADDBATCHENTRY share
     * this shape.
     */
    private static final String[] SQLCONNECTIONPREPAREENTRY = new String[] {"invokestatic",
    																		"com.rallanix.kwe.workanalysis.HookMethods",
                                                                            "sqlConnectionPrepareEntry",
                                                                            "(ILjava/lang/String;" +
                                                                            "Ljava/lang/String;" +
                                                                            "Ljava/lang/String;" +
                                                                            "Ljava/lang/Object;" +
                                                                            "Ljava/lang/String;" +
                                                                            ")Z"};

    /**
     * The exit parameter is java.sql.PreparedStatement. Only a value of that type, or null, may be
     * left on the stack for this call.
     */
    private static final String[] SQLCONNECTIONPREPAREEXIT = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           "sqlConnectionPrepareExit",
                                                                           "(Ljava/sql/PreparedStatement;)V"};

    /**
     * The entry takes a String as its last parameter, like SQLCONNECTIONPREPAREENTRY, but calls a
     * separate hook, sqlConnectionCallEntry.
     */
    private static final String[] SQLCONNECTIONCALLENTRY = new String[] {"invokestatic",
    																	 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                         "sqlConnectionCallEntry",
                                                                         "(ILjava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/Object;" +
                                                                         "Ljava/lang/String;" +
                                                                         ")Z"};

    /**
     * The exit parameter is java.sql.CallableStatement, not the broader Statement used by
     * SQLCONNECTIONCREATEEXIT.
     */
    private static final String[] SQLCONNECTIONCALLEXIT = new String[] {"invokestatic",
    																	"com.rallanix.kwe.workanalysis.HookMethods",
                                                                        "sqlConnectionCallExit",
                                                                        "(Ljava/sql/CallableStatement;)V"};

    /**
     * An entry hook with a Z result leaves an int (0 or 1) on the operand stack. The emitted code
     * has to use or pop it, or the stack no longer balances for the original code that follows.
     */
    private static final String[] SQLCONNECTIONCREATEENTRY = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           "methodEntry",
                                                                           "(ILjava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/Object;" +
                                                                           "[Ljava/lang/Object;" +
                                                                           ")Z"};

    /**
     * The exit parameter is java.sql.Statement. It is the most general of the statement types used
     * by the exit hooks here.
     */
    private static final String[] SQLCONNECTIONCREATEEXIT = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "sqlConnectionCreateExit",
                                                                          "(Ljava/sql/Statement;)V"};

    /**
     * This is plain methodEntry with six parameters. The matching close exit takes a single
     * Object.
     */
    private static final String[] SQLCONNECTIONCLOSEENTRY = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "methodEntry",
                                                                          "(ILjava/lang/String;" +
                                                                          "Ljava/lang/String;" +
                                                                          "Ljava/lang/String;" +
                                                                          "Ljava/lang/Object;" +
                                                                          "[Ljava/lang/Object;" +
                                                                          ")Z"};

    private static final String[] SQLCONNECTIONCLOSEEXIT = new String[] {"invokestatic",
    	  																  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "sqlConnectionCloseExit",
                                                                          "(Ljava/lang/Object;)V"};

    /**
     * Method names are case-sensitive. The hook is spelled sqlDatasourceGetConnectionEntry with a
     * lower-case s in Datasource, and must stay exactly as HookMethods declares it.
     */
    private static final String[] SQLDATASOURCEGETCONNECTIONENTRY = new String[] {"invokestatic",
    																			   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                                   "sqlDatasourceGetConnectionEntry",
                                                                                   "(ILjava/lang/String;" +
                                                                                   "Ljava/lang/String;" +
                                                                                   "Ljava/lang/String;" +
                                                                                   "Ljava/lang/Object;" +
                                                                                   "[Ljava/lang/Object;" +
                                                                                   ")Z"};

    /**
     * The exit parameter is java.sql.Connection. SQLPOOLEDCONNECTIONGETCONNECTIONEXIT uses the
     * same type.
     */
    private static final String[] SQLDATASOURCEGETCONNECTIONEXIT = new String[] {"invokestatic",
	  																	 		  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          		  "sqlDatasourceGetConnectionExit",
                                                                          		  "(Ljava/sql/Connection;)V"};

    /**
     * This is plain methodEntry. The pairing with an exit typed to javax.sql.PooledConnection is
     * what distinguishes this site.
     */
    private static final String[] SQLCONNECTIONPOOLDATASOURCEGETPOOLENTRY = new String[] {"invokestatic",
    																			  		   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                                   		   "methodEntry",
                                                                                   		   "(ILjava/lang/String;" +
                                                                                   		   "Ljava/lang/String;" +
                                                                                   		   "Ljava/lang/String;" +
                                                                                   		   "Ljava/lang/Object;" +
                                                                                   		   "[Ljava/lang/Object;" +
                                                                                   		   ")Z"};

    /**
     * The exit parameter is from javax.sql, not java.sql: javax/sql/PooledConnection. The package
     * prefix in the descriptor must say javax, or resolution finds no matching method.
     */
    private static final String[] SQLCONNECTIONPOOLDATASOURCEGETPOOLEXIT = new String[] {"invokestatic",
    																	  	   		  		  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          		  	 	  "sqlConnectionPoolDataSourceGetPoolExit",
                                                                          		  	 	  "(Ljavax/sql/PooledConnection;)V"};

    private static final String[] SQLPOOLEDCONNECTIONGETCONNECTIONENTRY = new String[] {"invokestatic",
    																			  			"com.rallanix.kwe.workanalysis.HookMethods",
                                                                                   		    "methodEntry",
                                                                                   		    "(ILjava/lang/String;" +
                                                                                   		    "Ljava/lang/String;" +
                                                                                   		    "Ljava/lang/String;" +
                                                                                   		    "Ljava/lang/Object;" +
                                                                                   		    "[Ljava/lang/Object;" +
                                                                                   		    ")Z"};

    private static final String[] SQLPOOLEDCONNECTIONGETCONNECTIONEXIT = new String[] {"invokestatic",
	  																	 		   			"com.rallanix.kwe.workanalysis.HookMethods",
                                                                          		  	 	    "sqlPooledConnectionGetConnectionExit",
                                                                          		  	 	    "(Ljava/sql/Connection;)V"};

    /**
     * methodEntryForceTimings again, so the push sequence is the same as for any methodEntry site.
     */
    private static final String[] SQLPREPAREDEXECUTEQUERYENTRY = new String[] {"invokestatic",
  																	   		   	    "com.rallanix.kwe.workanalysis.HookMethods",
																	   		   	    "methodEntryForceTimings",
																	   		   	    "(ILjava/lang/String;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    "Ljava/lang/Object;" +
																	   		   	    "[Ljava/lang/Object;" +
																	   		   	    ")Z"};

    private static final String[] SQLPREPAREDEXECUTEQUERYEXIT = new String[] {"invokestatic",
    																	 	   	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           	  "sqlPreparedExecuteQueryExit",
                                                                           	  "(Ljava/sql/ResultSet;)V"};

    private static final String[] SQLPREPAREDEXECUTEUPDATEENTRY = new String[] {"invokestatic",
    																	  	  		 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                               		 "methodEntryForceTimings",
                                                                               		 "(ILjava/lang/String;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 "Ljava/lang/Object;" +
                                                                               		 "[Ljava/lang/Object;" +
                                                                               		 ")Z"};

    private static final String[] SQLPREPAREDEXECUTEUPDATEEXIT = new String[] {"invokestatic",
    																		  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                              "sqlPreparedExecuteUpdateExit",
                                                                              "(Ljava/lang/Object;)V"};

    /**
     * This calls its own hook, sqlStatementExecuteQueryEntry, with a trailing String parameter
     * rather than Object[].
     */
    private static final String[] SQLSTATEMENTEXECUTEQUERYENTRY = new String[] {"invokestatic",
  																	   		   	    "com.rallanix.kwe.workanalysis.HookMethods",
																	   		   	    "sqlStatementExecuteQueryEntry",
																	   		   	    "(ILjava/lang/String;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    "Ljava/lang/Object;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    ")Z"};

    private static final String[] SQLSTATEMENTEXECUTEQUERYEXIT = new String[] {"invokestatic",
    																	 	   	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           	  "sqlStatementExecuteQueryExit",
                                                                           	  "(Ljava/sql/ResultSet;)V"};

    /**
     * This calls a separate hook, sqlStatementExecuteUpdateEntry, with a trailing String
     * parameter.
     */
    private static final String[] SQLSTATEMENTEXECUTEUPDATEENTRY = new String[] {"invokestatic",
    																	  	  		 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                               		 "sqlStatementExecuteUpdateEntry",
                                                                               		 "(ILjava/lang/String;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 "Ljava/lang/Object;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 ")Z"};

    private static final String[] SQLSTATEMENTEXECUTEUPDATEEXIT = new String[] {"invokestatic",
    														  					"com.rallanix.kwe.workanalysis.HookMethods",
                                                                          		"sqlStatementExecuteUpdateExit",
                                                                          		"(Ljava/lang/Object;)V"};

    /**
     * The entry uses methodEntryForceTimings, but the exit further down reuses the executeUpdate
     * exit hook.
     */
    private static final String[] SQLSTATEMENTEXECUTEBATCHENTRY = new String[] {"invokestatic",
				 												  				  			"com.rallanix.kwe.workanalysis.HookMethods",
			  												    		   			"methodEntryForceTimings",
			  												    		   			"(ILjava/lang/String;" +
			  												    		   			"Ljava/lang/String;" +
			  												    		   			"Ljava/lang/String;" +
			  												    		   			"Ljava/lang/Object;" +
			  												    		   			"[Ljava/lang/Object;" +
			  												    		   			")Z"};
    
    /**
     * The executeBatch exit calls sqlStatementExecuteUpdateExit, the same hook as
     * SQLSTATEMENTEXECUTEUPDATEEXIT. Any change to that hook's name or descriptor must suit both
     * call sites.
     */
    private static final String[] SQLSTATEMENTEXECUTEBATCHEXIT = new String[] {"invokestatic",
    																		   "com.rallanix.kwe.workanalysis.HookMethods",
    																		   "sqlStatementExecuteUpdateExit",
    																		   "(Ljava/lang/Object;)V"};

    private static final String[] SQLSTATEMENTGETRESULTSETENTRY = new String[] {"invokestatic",
				 													 		   		    "com.rallanix.kwe.workanalysis.HookMethods",
			  													     		   	    "methodEntry",
			  													     		   	    "(ILjava/lang/String;" +
			  													     		   	    "Ljava/lang/String;" +
			  													     		   	    "Ljava/lang/String;" +
			  													     		   	    "Ljava/lang/Object;" +
			  													     		   	    "[Ljava/lang/Object;" +
			  													     		   	    ")Z"};
    
    private static final String[] SQLSTATEMENTGETRESULTSETEXIT = new String[] {"invokestatic",
    																	   	   	   "com.rallanix.kwe.workanalysis.HookMethods",
    																	   	   	   "sqlStatementGetResultSetExit",
    																	   	   	   "(Ljava/sql/ResultSet;)V"};

    /**
     * There is a trailing String parameter here. The exit for this site takes Object, not
     * ResultSet.
     */
    private static final String[] SQLSTATEMENTEXECUTEENTRY = new String[] {"invokestatic",
				 												  		   		    "com.rallanix.kwe.workanalysis.HookMethods",
			  												    		   		    "sqlStatementExecuteEntry",
			  												    		   		    "(ILjava/lang/String;" +
			  												    		   		    "Ljava/lang/String;" +
			  												    		   		    "Ljava/lang/String;" +
			  												    		   		    "Ljava/lang/Object;" +
			  												    		   		    "Ljava/lang/String;" +
			  												    		   		    ")Z"};
    
    private static final String[] SQLSTATEMENTEXECUTEEXIT = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
    																	  "sqlStatementExecuteExit",
    																	  "(Ljava/lang/Object;)V"};

    /**
     * There is a trailing String parameter here, matching the other statement entries that pass
     * one String after the Object.
     */
    private static final String[] SQLSTATEMENTADDBATCHENTRY = new String[] {"invokestatic",
				 													 		   	"com.rallanix.kwe.workanalysis.HookMethods",
			  													     		   	"sqlStatementAddBatchEntry",
			  													     		   	"(ILjava/lang/String;" +
			  													     		   	"Ljava/lang/String;" +
			  													     		   	"Ljava/lang/String;" +
			  													     		   	"Ljava/lang/Object;" +
			  													     		   	"Ljava/lang/String;" +
			  													     		   	")Z"};
    
    private static final String[] SQLSTATEMENTADDBATCHEXIT = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
    																	   "sqlStatementAddBatchExit",
    																	   "(Ljava/lang/Object;)V"};

    /**
     * Plain methodEntry; its exit sqlStatementClearBatchExit takes a single Object.
     */
    private static final String[] SQLSTATEMENTCLEARBATCHENTRY = new String[] {"invokestatic",
				 														 		   	"com.rallanix.kwe.workanalysis.HookMethods",
																		     	   	"methodEntry",
																		     	   	"(ILjava/lang/String;" +
																		     	   	"Ljava/lang/String;" +
																		     	   	"Ljava/lang/String;" +
																		     	   	"Ljava/lang/Object;" +
																		     	   	"[Ljava/lang/Object;" +
																		     	   	")Z"};
    
    private static final String[] SQLSTATEMENTCLEARBATCHEXIT = new String[] {"invokestatic",
    																		 "com.rallanix.kwe.workanalysis.HookMethods",
    																		 "sqlStatementClearBatchExit",
    																		 "(Ljava/lang/Object;)V"};

    /**
     * This entry has only five parameters, (int, String, String, String, Object) -> boolean, with
     * nothing after the Object. One value fewer is pushed than for methodEntry.
     */
    private static final String[] SQLRESULTSETMETHODENTRY = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           "sqlResultSetMethodEntry",
                                                                           "(ILjava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/Object;" +
                                                                           ")Z"};

    private static final String[] SQLRESULTSETMETHODEXIT = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "sqlResultSetMethodExit",
                                                                          "(Ljava/lang/Object;)V"};

    /**
     * methodEntryForceTimings with six parameters; its exit takes Object.
     */
    private static final String[] SQLRESULTSETUPDATEROWENTRY = new String[] {"invokestatic",
  																	   			 "com.rallanix.kwe.workanalysis.HookMethods",
																	   			 "methodEntryForceTimings",
																	   			 "(ILjava/lang/String;" +
																	   			 "Ljava/lang/String;" +
																	   			 "Ljava/lang/String;" +
																	   			 "Ljava/lang/Object;" +
																	   			 "[Ljava/lang/Object;" +
																	   			 ")Z"};

    private static final String[] SQLRESULTSETUPDATEROWEXIT = new String[] {"invokestatic",
    																	  	"com.rallanix.kwe.workanalysis.HookMethods",
                                                                          	"sqlResultSetUpdateRowExit",
                                                                          	"(Ljava/lang/Object;)V"};

    /**
     * methodEntryForceTimings with six parameters; its exit hook is named in abbreviated form.
     */
    private static final String[] IBMJDBCCONNECTIONGETJDBCCONNECTIONENTRY = new String[] {"invokestatic",
																			   			      "com.rallanix.kwe.workanalysis.HookMethods",
																			   			      "methodEntryForceTimings",
																			   			      "(ILjava/lang/String;" +
																			   			      "Ljava/lang/String;" +
																			   			      "Ljava/lang/String;" +
																			   			      "Ljava/lang/Object;" +
																			   			      "[Ljava/lang/Object;" +
																			   			      ")Z"};

    /**
     * The hook name is spelled shorter than the field name. Lookup uses the string as written, so
     * rename the field freely but leave this string matching HookMethods.
     */
    private static final String[] IBMJDBCCONNECTIONGETJDBCCONNECTIONEXIT = new String[] {"invokestatic",
    																			    	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                                    	  "ibmJdbcConnGetJdbcConnectionExit",
                                                                                    	  "(Ljava/lang/Object;)V"};

    /**
     * The last parameter is a single Object, not an Object[]: (int, String, String, String,
     * Object, Object) -> boolean. IBMCONNECTIONMGRRELEASEIBMCONNECTIONENTRY and
     * JNDIINITIALCONTEXTLOOKUPENTRY use the same shape.
     */
    private static final String[] IBMCONNECTIONMGRGETIBMCONNECTIONENTRY = new String[] {"invokestatic",
    	  																		   			 "com.rallanix.kwe.workanalysis.HookMethods",
    	  																		   			 "ibmConnMgrGetIBMConnectionEntry",
    	  																		   			 "(ILjava/lang/String;" +
    	  																		   			 "Ljava/lang/String;" +
    	  																		   			 "Ljava/lang/String;" +
    	  																		   			 "Ljava/lang/Object;" +
    	  																		   			 "Ljava/lang/Object;" +
    	  																		   			 ")Z"};

    private static final String[] IBMCONNECTIONMGRGETIBMCONNECTIONEXIT = new String[] {"invokestatic",
    						     														   "com.rallanix.kwe.workanalysis.HookMethods",
    	  															     												   "ibmConnMgrGetIBMConnectionExit",
    	  															     												    "(Ljava/lang/Object;)V"};

    /**
     * The last parameter is a single Object, as in IBMCONNECTIONMGRGETIBMCONNECTIONENTRY.
     */
    private static final String[] IBMCONNECTIONMGRRELEASEIBMCONNECTIONENTRY = new String[] {"invokestatic",
    																		   					"com.rallanix.kwe.workanalysis.HookMethods",
    																		   					"ibmConnMgrReleaseIBMConnectionEntry",
    																		   					"(ILjava/lang/String;" +
    																		   					"Ljava/lang/String;" +
    																		   					"Ljava/lang/String;" +
    																		   					"Ljava/lang/Object;" +
    																		   					"Ljava/lang/Object;" +
    																		   					")Z"};

    private static final String[] IBMCONNECTIONMGRRELEASEIBMCONNECTIONEXIT = new String[] {"invokestatic",
    																			    	        "com.rallanix.kwe.workanalysis.HookMethods",
			  																	   			  	"ibmConnMgrReleaseIBMConnectionExit",
			  																	   			  	"(Ljava/lang/Object;)V"};
    
    /**
     * Plain methodEntry; its exit takes a single Object.
     */
    private static final String[] JNDIINITIALCONTEXTCONSTRUCTORENTRY = new String[] {"invokestatic",
    																	"com.rallanix.kwe.workanalysis.HookMethods",
    																	"methodEntry",
    																	"(ILjava/lang/String;" +
    																	"Ljava/lang/String;" +
    																	"Ljava/lang/String;" +
    																	"Ljava/lang/Object;" +
    																	"[Ljava/lang/Object;" +
    																	")Z"};
    
    private static final String[] JNDIINITIALCONTEXTCONSTRUCTOREXIT = new String[] {"invokestatic",
							    							                          		"com.rallanix.kwe.workanalysis.HookMethods",
							    							                          		"jndiInitialContextConstructorExit",
							    							                          		"(Ljava/lang/Object;)V"};

    /**
     * The last parameter is a single Object, not an Object[], so exactly one value follows the
     * receiver Object.
     */
    private static final String[] JNDIINITIALCONTEXTLOOKUPENTRY = new String[] {"invokestatic",
    																				"com.rallanix.kwe.workanalysis.HookMethods",
    																				"jndiInitialContextLookupEntry",
    																				"(ILjava/lang/String;" +
    																				"Ljava/lang/String;" +
    																				"Ljava/lang/String;" +
    																				"Ljava/lang/Object;" +
    																				"Ljava/lang/Object;" +
    																				")Z"};
    
    private static final String[] JNDIINITIALCONTEXTLOOKUPEXIT = new String[] {"invokestatic",
							    													   "com.rallanix.kwe.workanalysis.HookMethods",
							    													   "jndiInitialContextLookupExit",
							    													   "(Ljava/lang/Object;)V"};
    
    /**
     * This uses the plain methodEntry descriptor. Choosing it rather than ENTRY2 decides both the
     * hook called and how many values are pushed: six here, seven there.
     */
    private static final String[] JCACONNECTIONFACTORYGETCONNECTIONENTRY1 = new String[] {"invokestatic",
        																				   "com.rallanix.kwe.workanalysis.HookMethods",
        																				   "methodEntry",
        																				   "(ILjava/lang/String;" +
        																				   "Ljava/lang/String;" +
        																				   "Ljava/lang/String;" +
        																				   "Ljava/lang/Object;" +
        																				   "[Ljava/lang/Object;" +
        																				   ")Z"};

    /**
     * The second variant adds an Object between the Object and the Object[]: seven parameters,
     * (int, String, String, String, Object, Object, Object[]) -> boolean, against six for ENTRY1.
     * JCAINTERACTIONEXECUTEENTRY has the same seven-parameter shape.
     */
    private static final String[] JCACONNECTIONFACTORYGETCONNECTIONENTRY2 = new String[] {"invokestatic",
								    							                 		   			    "com.rallanix.kwe.workanalysis.HookMethods",
								    							                 		   			    "jcaConnectionFactoryGetConnectionEntry",
								    							                 		   			    "(ILjava/lang/String;" +
								    							                 		   			    "Ljava/lang/String;" +
								    							                 		   			    "Ljava/lang/String;" +
								    							                 		   			    "Ljava/lang/Object;" +
								    							                 		   			    "Ljava/lang/Object;" +
								    							                 		   			    "[Ljava/lang/Object;" +
								    							                 		   			    ")Z"};

    private static final String[] JCACONNECTIONFACTORYGETCONNECTIONEXIT = new String[] {"invokestatic",
							    													  			"com.rallanix.kwe.workanalysis.HookMethods",
							    													  			"jcaConnectionFactoryGetConnectionExit",
							    													  			"(Ljava/lang/Object;)V"};

    /**
     * Plain methodEntry with six parameters; each JCA exit hook below takes a single Object.
     */
    private static final String[] JCACONNECTIONGETLOCALTRANSACTIONENTRY = new String[] {"invokestatic",
																			   					"com.rallanix.kwe.workanalysis.HookMethods",
																			   					"methodEntry",
																			   					"(ILjava/lang/String;" +
																			   					"Ljava/lang/String;" +
																			   					"Ljava/lang/String;" +
																			   					"Ljava/lang/Object;" +
																			   					"[Ljava/lang/Object;" +
																			   					")Z"};

    private static final String[] JCACONNECTIONGETLOCALTRANSACTIONEXIT = new String[] {"invokestatic",
							    													   		   "com.rallanix.kwe.workanalysis.HookMethods",
							    													   		   "jcaConnectionGetLocalTransactionExit",
							    													   		   "(Ljava/lang/Object;)V"};
 
    private static final String[] JCACONNECTIONCLOSEENTRY = new String[] {"invokestatic",
												   						   	  		  "com.rallanix.kwe.workanalysis.HookMethods",
									   										  "methodEntry",
									   										  "(ILjava/lang/String;" +
									   										  "Ljava/lang/String;" +
									   										  "Ljava/lang/String;" +
									   										  "Ljava/lang/Object;" +
									   									      "[Ljava/lang/Object;" +
									   									      ")Z"};

    private static final String[] JCACONNECTIONCLOSEEXIT = new String[] {"invokestatic",
	    															     	 "com.rallanix.kwe.workanalysis.HookMethods",
	    															     	 "jcaConnectionCloseExit",
	    															     	 "(Ljava/lang/Object;)V"};
    
    /**
     * Seven parameters: a second Object comes before the Object[], the same shape as
     * JCACONNECTIONFACTORYGETCONNECTIONENTRY2.
     */
    private static final String[] JCAINTERACTIONEXECUTEENTRY = new String[] {"invokestatic",
				   															 		 "com.rallanix.kwe.workanalysis.HookMethods",
				   															 		 "jcaInteractionExecuteEntry",
				   															 		 "(ILjava/lang/String;" +
				   															 		 "Ljava/lang/String;" +
				   															 		 "Ljava/lang/String;" +
				   															 		 "Ljava/lang/Object;" +
				   															 		 "Ljava/lang/Object;" +
				   															 		 "[Ljava/lang/Object;" +
				   															 		 ")Z"};
    
    private static final String[] JCAINTERACTIONEXECUTEEXIT = new String[] {"invokestatic",
												   							"com.rallanix.kwe.workanalysis.HookMethods",
			   										  						"jcaInteractionExecuteExit",
			   										  						"(Ljava/lang/Object;)V"};
    
    /**
     * Plain methodEntry, the same descriptor as JCALOCALTRANSACTIONCOMMITENTRY. Only the exit hook
     * tells begin and commit apart.
     */
    private static final String[] JCALOCALTRANSACTIONBEGINENTRY = new String[] {"invokestatic",
																				    "com.rallanix.kwe.workanalysis.HookMethods",
																				    "methodEntry",
																				    "(ILjava/lang/String;" +
																				    "Ljava/lang/String;" +
																				    "Ljava/lang/String;" +
																				    "Ljava/lang/Object;" +
																				    "[Ljava/lang/Object;" +
																				    ")Z"};
    
    private static final String[] JCALOCALTRANSACTIONBEGINEXIT = new String[] {"invokestatic",
							    											   "com.rallanix.kwe.workanalysis.HookMethods",
							    									           "jcaLocalTransactionBeginExit",
							    									           "(Ljava/lang/Object;)V"};

    private static final String[] JCALOCALTRANSACTIONCOMMITENTRY = new String[] {"invokestatic",
																					  "com.rallanix.kwe.workanalysis.HookMethods",
																					  "methodEntry",
																					  "(ILjava/lang/String;" +
																					  "Ljava/lang/String;" +
																					  "Ljava/lang/String;" +
																					  "Ljava/lang/Object;" +
																					  "[Ljava/lang/Object;" +
																					  ")Z"};

    private static final String[] JCALOCALTRANSACTIONCOMMITEXIT = new String[] {"invokestatic",
    															   		 		        "com.rallanix.kwe.workanalysis.HookMethods",
    																		            "jcaLocalTransactionCommitExit",
    																		            "(Ljava/lang/Object;)V"};
}
