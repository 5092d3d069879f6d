package com.example.irealitka.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.example.irealitka.data.local.dao.AgentDao
import com.example.irealitka.data.local.dao.AgentDao_Impl
import com.example.irealitka.data.local.dao.ClientDao
import com.example.irealitka.data.local.dao.ClientDao_Impl
import com.example.irealitka.data.local.dao.PropertyDao
import com.example.irealitka.data.local.dao.PropertyDao_Impl

import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
    private val _agentDao: Lazy<AgentDao> = lazy {
        AgentDao_Impl(this)
    }

    private val _propertyDao: Lazy<PropertyDao> = lazy {
        PropertyDao_Impl(this)
    }

    private val _clientDao: Lazy<ClientDao> = lazy {
        ClientDao_Impl(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
                "cbe1d096692a636354d022fff876de05", "8b90c73c7904bd624dc56b3443aba581") {
            public override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL("CREATE TABLE IF NOT EXISTS `agents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT NOT NULL, `bio` TEXT NOT NULL, `photoUrl` TEXT)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `properties` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address` TEXT NOT NULL, `price` REAL NOT NULL, `layout` TEXT NOT NULL, `landLayout` TEXT NOT NULL, `description` TEXT NOT NULL, `agentId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `mediaUrls` TEXT NOT NULL)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `clients` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT NOT NULL, `interestPropertyId` INTEGER, `agentId` INTEGER, `photoUrl` TEXT)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cbe1d096692a636354d022fff876de05')")
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `agents`")
                connection.execSQL("DROP TABLE IF EXISTS `properties`")
                connection.execSQL("DROP TABLE IF EXISTS `clients`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun onValidateSchema(connection: SQLiteConnection):
                    RoomOpenDelegate.ValidationResult {
                val _columnsAgents: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsAgents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
                _columnsAgents.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
                _columnsAgents.put("email", TableInfo.Column("email", "TEXT", true, 0, null, 1))
                _columnsAgents.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, 1))
                _columnsAgents.put("bio", TableInfo.Column("bio", "TEXT", true, 0, null, 1))
                _columnsAgents.put("photoUrl", TableInfo.Column("photoUrl", "TEXT", false, 0, null,
                        1))
                val _foreignKeysAgents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesAgents: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoAgents: TableInfo = TableInfo("agents", _columnsAgents, _foreignKeysAgents,
                        _indicesAgents)
                val _existingAgents: TableInfo = read(connection, "agents")
                if (!_infoAgents.equals(_existingAgents)) {
                    return RoomOpenDelegate.ValidationResult(false,
                            """
                            |agents(com.example.irealitka.data.local.entity.AgentEntity).
                            | Expected:
                            |""".trimMargin() + _infoAgents + """
                            |
                            | Found:
                            |""".trimMargin() + _existingAgents)
                }
                val _columnsProperties: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsProperties.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
                _columnsProperties.put("address", TableInfo.Column("address", "TEXT", true, 0, null,
                        1))
                _columnsProperties.put("price", TableInfo.Column("price", "REAL", true, 0, null, 1))
                _columnsProperties.put("layout", TableInfo.Column("layout", "TEXT", true, 0, null,
                        1))
                _columnsProperties.put("landLayout", TableInfo.Column("landLayout", "TEXT", true, 0,
                        null, 1))
                _columnsProperties.put("description", TableInfo.Column("description", "TEXT", true,
                        0, null, 1))
                _columnsProperties.put("agentId", TableInfo.Column("agentId", "INTEGER", true, 0,
                        null, 1))
                _columnsProperties.put("latitude", TableInfo.Column("latitude", "REAL", true, 0,
                        null, 1))
                _columnsProperties.put("longitude", TableInfo.Column("longitude", "REAL", true, 0,
                        null, 1))
                _columnsProperties.put("mediaUrls", TableInfo.Column("mediaUrls", "TEXT", true, 0,
                        null, 1))
                val _foreignKeysProperties: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesProperties: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoProperties: TableInfo = TableInfo("properties", _columnsProperties,
                        _foreignKeysProperties, _indicesProperties)
                val _existingProperties: TableInfo = read(connection, "properties")
                if (!_infoProperties.equals(_existingProperties)) {
                    return RoomOpenDelegate.ValidationResult(false,
                            """
                            |properties(com.example.irealitka.data.local.entity.PropertyEntity).
                            | Expected:
                            |""".trimMargin() + _infoProperties + """
                            |
                            | Found:
                            |""".trimMargin() + _existingProperties)
                }
                val _columnsClients: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsClients.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
                _columnsClients.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
                _columnsClients.put("email", TableInfo.Column("email", "TEXT", true, 0, null, 1))
                _columnsClients.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, 1))
                _columnsClients.put("interestPropertyId", TableInfo.Column("interestPropertyId",
                        "INTEGER", false, 0, null, 1))
                _columnsClients.put("agentId", TableInfo.Column("agentId", "INTEGER", false, 0, null,
                        1))
                _columnsClients.put("photoUrl", TableInfo.Column("photoUrl", "TEXT", false, 0, null,
                        1))
                val _foreignKeysClients: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesClients: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoClients: TableInfo = TableInfo("clients", _columnsClients,
                        _foreignKeysClients, _indicesClients)
                val _existingClients: TableInfo = read(connection, "clients")
                if (!_infoClients.equals(_existingClients)) {
                    return RoomOpenDelegate.ValidationResult(false,
                            """
                            |clients(com.example.irealitka.data.local.entity.ClientEntity).
                            | Expected:
                            |""".trimMargin() + _infoClients + """
                            |
                            | Found:
                            |""".trimMargin() + _existingClients)
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "agents", "properties",
                "clients")
    }

    public override fun clearAllTables() {
        super.performClear(false, "agents", "properties", "clients")
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(AgentDao::class, AgentDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PropertyDao::class, PropertyDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ClientDao::class, ClientDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    public override
            fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    public override fun agentDao(): AgentDao = _agentDao.value

    public override fun propertyDao(): PropertyDao = _propertyDao.value

    public override fun clientDao(): ClientDao = _clientDao.value
}
