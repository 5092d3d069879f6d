package com.example.irealitka.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.irealitka.data.local.Converters
import com.example.irealitka.data.local.entity.PropertyEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PropertyDao_Impl(
    __db: RoomDatabase,
) : PropertyDao {
    private val __db: RoomDatabase = __db

    private val __converters: Converters = Converters()

    private val __insertAdapterOfPropertyEntity: EntityInsertAdapter<PropertyEntity> =
        object : EntityInsertAdapter<PropertyEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `properties` (`id`,`address`,`price`,`layout`,`landLayout`,`description`,`agentId`,`latitude`,`longitude`,`mediaUrls`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: PropertyEntity) {
                bindProperty(statement, entity)
            }
        }

    private val __updateAdapterOfPropertyEntity: EntityDeleteOrUpdateAdapter<PropertyEntity> =
        object : EntityDeleteOrUpdateAdapter<PropertyEntity>() {
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `properties` SET `id` = ?,`address` = ?,`price` = ?,`layout` = ?,`landLayout` = ?,`description` = ?,`agentId` = ?,`latitude` = ?,`longitude` = ?,`mediaUrls` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: PropertyEntity) {
                bindProperty(statement, entity)
                statement.bindLong(11, entity.id)
            }
        }

    private fun bindProperty(statement: SQLiteStatement, entity: PropertyEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.address)
        statement.bindDouble(3, entity.price)
        statement.bindText(4, entity.layout)
        statement.bindText(5, entity.landLayout)
        statement.bindText(6, entity.description)
        statement.bindLong(7, entity.agentId)
        statement.bindDouble(8, entity.latitude)
        statement.bindDouble(9, entity.longitude)
        val _tmp: String? = __converters.fromStringList(entity.mediaUrls)
        if (_tmp == null) {
            statement.bindNull(10)
        } else {
            statement.bindText(10, _tmp)
        }
    }

    public override suspend fun insertProperty(property: PropertyEntity): Long = performSuspending(__db, false, true) { _connection ->
        val _result: Long = __insertAdapterOfPropertyEntity.insertAndReturnId(_connection, property)
        _result
    }

    public override suspend fun updateProperty(property: PropertyEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfPropertyEntity.handle(_connection, property)
    }

    public override fun getAllProperties(): Flow<List<PropertyEntity>> {
        val _sql: String = "SELECT * FROM properties ORDER BY id ASC"
        return createFlow(__db, false, arrayOf("properties")) { _connection ->
            readAll(_connection.prepare(_sql))
        }
    }

    public override suspend fun getAllPropertiesList(): List<PropertyEntity> {
        val _sql: String = "SELECT * FROM properties ORDER BY id ASC"
        return performSuspending(__db, true, false) { _connection ->
            readAll(_connection.prepare(_sql))
        }
    }

    public override suspend fun getPropertyById(id: Long): PropertyEntity? {
        val _sql: String = "SELECT * FROM properties WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, id)
                if (_stmt.step()) readProperty(_stmt) else null
            } finally {
                _stmt.close()
            }
        }
    }

    private fun readAll(_stmt: SQLiteStatement): List<PropertyEntity> {
        try {
            val _result: MutableList<PropertyEntity> = mutableListOf()
            while (_stmt.step()) {
                _result.add(readProperty(_stmt))
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    private fun readProperty(_stmt: SQLiteStatement): PropertyEntity {
        val _columnIndexOfMediaUrls: Int = getColumnIndexOrThrow(_stmt, "mediaUrls")
        val _tmp: String? = if (_stmt.isNull(_columnIndexOfMediaUrls)) null else _stmt.getText(_columnIndexOfMediaUrls)
        val _tmpMediaUrls: List<String> = __converters.toStringList(_tmp)
            ?: error("Expected NON-NULL 'kotlin.collections.List<kotlin.String>', but it was NULL.")
        return PropertyEntity(
            _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
            _stmt.getText(getColumnIndexOrThrow(_stmt, "address")),
            _stmt.getDouble(getColumnIndexOrThrow(_stmt, "price")),
            _stmt.getText(getColumnIndexOrThrow(_stmt, "layout")),
            _stmt.getText(getColumnIndexOrThrow(_stmt, "landLayout")),
            _stmt.getText(getColumnIndexOrThrow(_stmt, "description")),
            _stmt.getLong(getColumnIndexOrThrow(_stmt, "agentId")),
            _stmt.getDouble(getColumnIndexOrThrow(_stmt, "latitude")),
            _stmt.getDouble(getColumnIndexOrThrow(_stmt, "longitude")),
            _tmpMediaUrls,
        )
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
