/*
 * Wraps a Context so that database files are looked up and opened under externalPath instead of
 * the app's default database folder. getDatabasePath builds externalPath/name, creating the folder
 * and an empty file when they are missing, and both openOrCreateDatabase overloads open whatever
 * file it returns.
 */
package com.ixdatia.android.downloader.db

import android.content.Context
import android.content.ContextWrapper
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import java.io.File
import java.io.IOException

class ExternalStorageContext constructor(context: Context,private val externalPath:String):ContextWrapper(context) {

    /**
    *   获取数据库的创建文件位置
    *   @name SQLiteOpenHelper创建的数据库名称
    * */
    override fun getDatabasePath(name:String): File? {
        // The method returns null when external storage is not mounted or the file cannot be
        // created, for example when mkdirs failed and createNewFile then throws IOException.
        var isCreateSuccess: Boolean
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {   //判断sd卡是否挂载
            val dbDir = externalPath        //获取指定路径
            val dbPath = "$dbDir/$name"
            val dirFile = File(dbDir)
            if (!dirFile.exists()) {    //判断文件夹是否存在，不存在就新建一个
                dirFile.mkdirs()
            }
            val dbFile = File(dbPath)
            //判断数据库文件是否存在，若不存在则执行创建
            if (!dbFile.exists()) {
                isCreateSuccess = try {
                    dbFile.createNewFile()   //系统创建数据库文件方法
                } catch (e: IOException) {
                    e.printStackTrace()
                    false
                }
            } else {
                //数据库文件存在
                isCreateSuccess = true
            }
            if (isCreateSuccess) return dbFile
        }
        return null
    }

    override fun openOrCreateDatabase(
        name: String,
        mode: Int,
        factory: SQLiteDatabase.CursorFactory?
    ): SQLiteDatabase {
        // A null path from getDatabasePath makes the !! below throw NullPointerException; mode and
        // factory are not passed on.
        val dbFile = getDatabasePath(name)
        //将获取的到存储路径作为数据库创建位置
        val openOrCreateDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile!!, null)
        //返回创建好的数据库
        return openOrCreateDatabase
    }

    override fun openOrCreateDatabase(
        name: String,
        mode: Int,
        factory: SQLiteDatabase.CursorFactory?,
        errorHandler: DatabaseErrorHandler?
    ): SQLiteDatabase {
        // Works the same way as the overload above; errorHandler is not passed on either.
        val dbFile = getDatabasePath(name)
        //将获取的到存储路径作为数据库创建位置
        val openOrCreateDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile!!, null)
        //返回创建好的数据库
        return openOrCreateDatabase
    }
}
