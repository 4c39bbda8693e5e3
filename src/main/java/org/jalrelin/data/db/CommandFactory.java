/*
 * Provides one static creator per database command, each a plain constructor call that returns a
 * new object. No state is held here, so every call gives a fresh command with its own succeeded
 * flag and result. Several constructors are protected, for example those of
 * AuthorizeSensorCommand, DB_INSERTCommand and DumpAdminCommand. Code outside this package reaches
 * them only through these creators. Arguments pass through in the same order, except in
 * createSetAdminProfileCommand.
 */
package org.jalrelin.data.db;

import java.util.TimeZone;

import org.jalrelin.data.expr.AbstractData;

public
class CommandFactory
{
    //
    // Creates AuthorizeSensorCommand
    //
    public static
    AuthorizeSensorCommand createAuthorizeSensorCommand( String id, String passwd,
                                                         String owner_name,
                                                         String owner_mail_address
                                                         )
    {
        // The password is passed in plain text, and the command's constructor hashes it with SHA1.
        // A value hashed beforehand would be hashed a second time and would not match.
        return new AuthorizeSensorCommand( id, passwd,
                                           owner_name,owner_mail_address );
    }

    //
    // Creates UpdateAuthorizedSensorCommand
    //
    public static
    UpdateAuthorizedSensorCommand createUpdateAuthorizedSensorCommand(
        String id,
        String new_passwd,
        String owner_name,
        String owner_mail_address
        )
    {
        return new UpdateAuthorizedSensorCommand( id, new_passwd,
                                                  owner_name, owner_mail_address);
    }

    //
    // Creates UpdatePasswordCommand
    //
    public static
    UpdatePasswordCommand createUpdatePasswordCommand( String id,
                                                       String old_passwd,
                                                       String new_passwd )
    {
        return new UpdatePasswordCommand( id, old_passwd, new_passwd );
    }

    //
    // Creates GetSensorListCommand
    //
    public static
    GetSensorListCommand createGetSensorListCommand()
    {
        return new GetSensorListCommand();
    }

    //
    // Creates GetProfileAllCommand
    //
    public static
    GetProfileAllCommand createGetProfileAllCommand()
    {
        return new GetProfileAllCommand();
    }

    //
    // Creates SetProfileCommand
    //
    public static
    SetProfileCommand createSetProfileCommand( AbstractData combinedSensor,
                                               String passwd )
    {
        return new SetProfileCommand( combinedSensor, passwd );
    }

    //
    // Creates SetProfileSchemaCommand
    //
    public static
    SetProfileSchemaCommand createSetProfileSchemaCommand( AbstractData profileSchema )
    {
        return new SetProfileSchemaCommand( profileSchema );
    }

    //
    // Creates GetProfileSchemaCommand
    //
    public static
    GetProfileSchemaCommand createGetProfileSchemaCommand()
    {
        return new GetProfileSchemaCommand();
    }

    //
    // Creates DB_INSERTCommand
    //
    public static
    DB_INSERTCommand createDB_INSERTCommand( String id, String time,
                                             String value )
    {
        // The time and value strings are bound unchanged. Whether the value parses as a double
        // decides whether it lands in the numeric value column or in sValue.
        return new DB_INSERTCommand( id, time, value );
    }

    //
    // Creates UploadElementCommand
    //
    public static
    UploadElementCommand createUploadElementCommand( AbstractData element,
                                                     String passwd )
    {
        return new UploadElementCommand( element, passwd );
    }

    //
    // Creates UploadCombinedCommand
    //
    public static
    UploadCombinedCommand createUploadCombinedCommand( AbstractData combined,
                                                       String passwd )
    {
        return new UploadCombinedCommand( combined, passwd );
    }

    //
    // Creates GetAvailableLocalesCommand
    //
    public static
    GetAvailableLocalesCommand createGetAvailableLocalesCommand()
    {
        return new GetAvailableLocalesCommand();
    }

    //
    // Creates SetLocaleSchemaCommand
    //
    public static
    SetLocaleSchemaCommand createSetLocaleSchemaCommand( AbstractData localeCollection )
    {
        return new SetLocaleSchemaCommand( localeCollection );
    }

    //
    // Creates GetAdminProfileSchemaCommand
    //
    public static
    GetAdminProfileSchemaCommand createGetAdminProfileSchemaCommand()
    {				    
        return new GetAdminProfileSchemaCommand();
    }

    //
    // Creates SetAdminProfileSchemaCommand
    //
    public static
    SetAdminProfileSchemaCommand createSetAdminProfileSchemaCommand(
        AbstractData schema)
    {
        return new SetAdminProfileSchemaCommand( schema );
    }

    //
    // Creates GetAdminLocaleSchemaCommand
    //
    public static
    GetAdminLocaleSchemaCommand createGetAdminLocaleSchemaCommand()
    {
        // The returned command reads admin.locale only when executed. Its getResult is null until
        // execCommand has run.
        return new GetAdminLocaleSchemaCommand();
    }

    //
    // Creates SetAdminLocaleSchemaCommand
    //
    public static
    SetAdminLocaleSchemaCommand createSetAdminLocaleSchemaCommand(
        AbstractData localeSchema )
    {
        return new SetAdminLocaleSchemaCommand( localeSchema );
    }

    //
    // Creates GetAdminSchemaCommand
    //		
    public static
    GetAdminSchemaCommand createGetAdminSchemaCommand()
    {
        return new GetAdminSchemaCommand();
    }
		
	//
	// Creates SetAdminSchemaCommand
        //
    public static
    SetAdminSchemaCommand createSetAdminSchemaCommand(AbstractData adminSchema)
    {
       return new SetAdminSchemaCommand(adminSchema);
    }

    //
    // Creates GetAdminProfileCommand
    //
    public static
    GetAdminProfileCommand createGetAdminProfileCommand()
    {
        return new GetAdminProfileCommand();
    }
		 
    //
    // Creates SetAdminProfileCommand
    //
    public static
    SetAdminProfileCommand createSetAdminProfileCommand(String site,
                                                        AbstractData collection)
    {
        // The argument order is swapped here: the creator takes the site first, but the
        // constructor receives the collection first.
        return new SetAdminProfileCommand( collection, site );
    }
		
	//
	// Creates GetAdminProfileReplicateCommand
        //
    public static
    GetAdminProfileReplicateCommand createGetAdminProfileReplicateCommand()
    {
        return new GetAdminProfileReplicateCommand();
    }
		
	//
	// Creates SetAdminProfileReplicateCommand
        //
    public static 
    SetAdminProfileReplicateCommand createSetAdminProfileReplicateCommand (AbstractData collection )
    {
        return new SetAdminProfileReplicateCommand(collection);
    }

    //
    // Creates SetAdminConfigCommand
    //
    public static
    SetAdminConfigCommand createSetAdminConfigCommand(AbstractData adminConfig)
    {
        return new SetAdminConfigCommand(adminConfig);
    }

    //
    // Creates DumpAdminCommand
    //
    public static
    DumpAdminCommand createDumpAdminCommand()
    {
        // The returned command executes four reader commands directly on the connection it is
        // given. Posting it through DatabaseAdapter supplies the shared connection and the one
        // reconnect retry for the whole dump.
        return new DumpAdminCommand();
    }

    //
    // Creates RestoreAdminCommand
    //
    public static
    RestoreAdminCommand createRestoreAdminCommand(AbstractData adminReplicate)
    {
        return new RestoreAdminCommand(adminReplicate);
    }

    //
    // Creates GetAdminNeighborCommand
    //
    public static
    GetAdminNeighborCommand createGetAdminNeighborCommand()
    {
        // GetAdminNeighborCommand declares no constructor, so its default constructor is public.
        // GetAdminConfigCommand also creates one directly to nest neighbor data inside the admin
        // config.
        return new GetAdminNeighborCommand();
    }

    //
    // Creates SetAdminNeighborCommand
    //
    public static
    SetAdminNeighborCommand createSetAdminNeighborCommand(AbstractData neighbor)
    {
        return new SetAdminNeighborCommand(neighbor);
    }

    //
    // Creates AggregationCommand
    //
    public static
    AggregationCommand createAggregationCommand()
    {
        return new AggregationCommand();
    }

    //
    // Creates GetAggHourCommand
    //
    public static
    GetAggHourCommand createGetAggHourCommand( String id, String start, String end, TimeZone tz, String locale )
    {
        // The hour, day and month readers take the same (id, start, end, tz, locale) arguments, so
        // a caller can change granularity by choosing a different creator without changing its
        // arguments.
        return new GetAggHourCommand( id, start, end, tz, locale );
    }

    //
    // Creates GetAggDayCommand
    //
    public static
    GetAggDayCommand createGetAggDayCommand( String id, String start, String end, TimeZone tz, String locale )
    {
        return new GetAggDayCommand( id, start, end, tz, locale );
    }

    //
    // Creates GetAggMonthCommand
    //
    public static
    GetAggMonthCommand createGetAggMonthCommand( String id, String start, String end, TimeZone tz, String locale )
    {
        return new GetAggMonthCommand( id, start, end, tz, locale );
    }
}
