/*
 * Builds a price-list PDF for one doctor or one technician and reports the outcome to an activity.
 * A constructor picks the subject, and makeJob derives the output folder from that subject's full
 * name. makeJob then writes the PDF through generatePdf, closes the document if it was opened, and
 * passes a success flag to completion. onJobExecuted takes a result flag and runs on the main
 * thread. If the activity still exists and is not finishing, it hides loading and either offers
 * the folder or shows a toast. generatePdf appends a logo and the centred name, then three
 * two-column tables whose values come from PricesRepository for the chosen subject.
 */
package com.quatetia.adtd.adtlab.appCore.utils.print

import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.repositories.prices.PricesRepository
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * The primary constructor is private, so every instance comes from one of the two secondary
 * constructors. Exactly one of doctor or technician is therefore non-null, and the other methods
 * branch on doctor alone.
 */
class PrintPricesTask private constructor(activity: ADTD_Activity) : PrintTask() {

    /**
     * Held weakly so the task does not keep the activity alive. onJobExecuted checks get() for
     * null before touching the UI.
     */
    private val activityRef = WeakReference(activity)

    private var doctor: Doctor?  = null
    private var technician: Technician?  = null

    /**
     * Written in makeJob and read in onJobExecuted, so the folder offered to the user is only set
     * once makeJob has run.
     */
    private var parentDirectory: String? = null

    constructor(activity: ADTD_Activity, doctor: Doctor): this(activity) {
        this.doctor = doctor
    }

    constructor(activity: ADTD_Activity, technician: Technician): this(activity) {
        this.technician = technician
    }

    companion object {
        private const val TAG = "PrintPricesTask"
    }

    init {
        Log.e(TAG, "PrintPricesTask")
    }

    override fun makeJob(completion: (Boolean) -> Unit) {
        val fileName = generateFileName()
        // A null doctor means the technician constructor was used. The two branches differ only in
        // the name source and the base folder chosen by FileManager.
        if (null != doctor){
            doctorName = generateDoctorName()
            // The trim drops spaces and control characters at both ends before the name becomes a
            // folder name.
            parentDirectory = FileManager.clientsPdfDirectory(doctorName.trim { it <= ' ' })
        } else {
            technicianName = generateTechnicianName()
            parentDirectory = FileManager.techniciansPdfDirectory(technicianName.trim { it <= ' ' })
        }
        // The file name is constant, so repeated runs for the same subject target the same path.
        // Only the folder tells subjects apart.
        val fileDest = parentDirectory + File.separator + fileName

        val document = Document()
        var success = false
        // Only IOException and DocumentException are caught here. Any other exception leaves
        // makeJob before completion is reached.
        try{
            setPDFWriter(document, fileDest)
            document.open()
            generatePdf(document)
            success = true
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: DocumentException){
            ex.printStackTrace()
        } finally {
            // If setPDFWriter throws before open() runs, the document is not open, and close is
            // skipped.
            if (document.isOpen) document.close()
        }
        // completion is called with false when an IOException or DocumentException was caught
        // above, so onJobExecuted can tell a failed PDF from a written one.
        completion(success)
    }

    override fun onJobExecuted(result: Boolean) {
        AppDTLab.getAppExecutors().mainThread().execute {
            with (activityRef) {
                // get() is read again for each use because the referent may be cleared between
                // calls. The ?. on every call keeps a cleared reference from throwing.
                if (get() != null && !(get()?.isFinishing ?: false)) {
                    get()?.hideLoading()
                    if (result) get()?.showDialogGoToPDFFolder(parentDirectory)
                    else get()?.makeToast(R.string.can_not_generate_pdf)
                }
            }
        }
    }

    // Method to create the elements of the document
    @Throws(IOException::class, DocumentException::class)
    private fun generatePdf(document: Document){

        //Set fonts:
        val fontName = "assets/fonts/Alegreya-Bold.ttf"
        // Identity-H with an embedded font writes glyphs by font index, so characters outside
        // Latin-1 in names and labels can still be drawn.
        val charset = "Identity-H"
        val embedded = true

        val baseFont = BaseFont.createFont(fontName, charset, embedded)

        val sizeBigText = 18f
        val bigBaseFont = Font(baseFont, sizeBigText)

        val paragraphLogo = Paragraph().also {
            it.add(getLogo(40,40))
        }
        document.add(paragraphLogo)
        document.add(Chunk.NEWLINE)

        val titleClientOrTechnician = Paragraph()
        with(titleClientOrTechnician){
            // The name is rebuilt here rather than taken from the value stored in makeJob. It is
            // not trimmed, so a leading space from an empty surname stays in the title.
            val title = if (doctor != null) Chunk(generateDoctorName(), bigBaseFont)
            else Chunk(generateTechnicianName(), bigBaseFont)
            add(title)
            spacingAfter = 15f
            alignment = Element.ALIGN_CENTER
        }
        document.add(titleClientOrTechnician)

        Log.v(TAG, "Print Prices technician = $technician")
        addTypesProsthesis(document)

        addElementsProsthesis(document)

        addRiseElements(document)
    }

    @Throws (DocumentException::class)
    private fun addSubtitle(document: Document, subTitle: String) {
        val subTitleChunk = Chunk(subTitle, getBoldFont())

        val subTitleParagraph = Paragraph()
        with(subTitleParagraph) {
            add(subTitleChunk)
            spacingBefore = 5f
        }

        document.add(subTitleParagraph)
    }

    @Throws (DocumentException::class)
    private fun addTypesProsthesis(document: Document){
        //Type prosthesis:
        val kind = if (doctor != null) "general" else null
        val typesProsthesisList = TypeProsthesisRepo.getInstance().getTypeProsthesisListSyncActive(
                kind
        )
        if (typesProsthesisList.isNotEmpty()) {
            //Subtitle of table of types prosthesis
            val prefix = AppDTLab.context.getString(R.string.typeProsthesis_add_title)
            addSubtitle(document, prefix)

            //Table of types prosthesis:
            val typeProsthesisTable = PdfPTable(2)

            addTitlesToTable(typeProsthesisTable, AppDTLab.getResString(R.string.type_prosthesis_title_pdf))

            //Elements of table of types prosthesis:
            for (typeProsthesis in typesProsthesisList){
                //Name of type prosthesis
                typeProsthesisTable.addCell(getElementCell(typeProsthesis))
                //Price of type prosthesis
                Log.v(TAG, "Print Prices technician = $technician")
                // getPrice receives both subjects, and one of them is always null.
                val price = PricesRepository.getInstance().getPrice(
                        typeProsthesis,
                        doctor,
                        technician
                )
                typeProsthesisTable.addCell(getPriceCell(price))
            }
            typeProsthesisTable.spacingBefore = 17f
            typeProsthesisTable.spacingAfter = 10f
            document.add(typeProsthesisTable)
        }
    }

    @Throws (DocumentException::class)
    private fun addElementsProsthesis(document: Document){
        //Element prosthesis:
        val prostheticElementsList = ElementProsthesisRepo
                .getInstance()
                .getElementProsthesisListSync()
        //Subtitle of table of elements prosthesis
        val textElementTitle = AppDTLab.context.getString(R.string.elementProsthesis_title)
        // The subtitle is added before the emptiness check, so an empty element list still
        // produces a heading with no table under it.
        addSubtitle(document, textElementTitle)
        if (prostheticElementsList.isNotEmpty()) {

            //Table of elements prosthesis:
            val elementProsthesisTable = PdfPTable(2)

            addTitlesToTable(elementProsthesisTable,
                    AppDTLab.getResString(R.string.element_prosthesis_title_pdf)
            )

            //Elements of table of elements prosthesis:
            for (elementProsthesis in prostheticElementsList){
                //Name of elements prosthesis
                val elementName = elementProsthesis.name
                elementProsthesisTable.addCell(getElementCell(elementName, getDefaultFont()))
                //Elements prosthesis price
                val price = PricesRepository.getInstance().getPrice(
                        elementProsthesis,
                        doctor,
                        technician
                )
                elementProsthesisTable.addCell(getPriceCell(price))
            }
            elementProsthesisTable.spacingBefore = 17f
            elementProsthesisTable.spacingAfter = 10f
            document.add(elementProsthesisTable)
        }
    }

    @Throws (DocumentException::class)
    private fun addRiseElements(document: Document){

        //Rise elements:
        val riseElementsList = RiseElementsRepo.getInstance().getRiseElementsListSync()
        //Subtitle of table of rise elements
        val textElementTitle = AppDTLab.context.getString(R.string.rise_elements_title)
        // As with elements, the heading appears even when there are no rise elements.
        addSubtitle(document, textElementTitle)
        if (riseElementsList.isNotEmpty()) {

            //Table of rise elements:
            val riseElementsTable = PdfPTable(2)

            addTitlesToTable(riseElementsTable, AppDTLab.getResString(R.string.rise_element_title_pdf))

            //Elements of table of rise elements:
            for (riseElement in riseElementsList){
                //Name of rise element
                val riseElementName = riseElement.name
                riseElementsTable.addCell(getElementCell(riseElementName, getDefaultFont()))

                //Rise element percent
                val price = PricesRepository.getInstance().getPrice(
                        riseElement,
                        doctor,
                        technician
                )
                // Rise elements show a percentage rather than a currency amount. getPercentCell
                // truncates toward zero, so 12.7 prints as 12 and -0.5 as 0.
                riseElementsTable.addCell(getPercentCell(price))
            }
            riseElementsTable.spacingBefore = 17f
            riseElementsTable.spacingAfter = 10f
            document.add(riseElementsTable)
        }
    }

    /**
     * Fills the first row of a two-column table with bold, centred headers. The left header is the
     * given element title and the right one is the shared price hint. Each later pair of addCell
     * calls then forms one row.
     */
    private fun addTitlesToTable(table: PdfPTable, elementTitle: String) {
        val elementChunk = Chunk(elementTitle, getBoldFont())
        val priceHint = AppDTLab.getResString(R.string.typeProsthesis_add_price_hint)
        val priceChunk = Chunk(priceHint, getBoldFont())

        table.addCell(PdfPCell(Phrase(elementChunk)).also {
            it.horizontalAlignment = Element.ALIGN_CENTER}
        )
        table.addCell(PdfPCell(Phrase(priceChunk)).also {
            it.horizontalAlignment = Element.ALIGN_CENTER}
        )
    }

    /**
     * Type names are drawn in 14pt bold, coloured with the type's own colour value. That value is
     * handed to BaseColor as a packed colour int.
     */
    private fun getElementCell(typeProsthesis: TypeProsthesis): PdfPCell {
        val typeProsthesisName = typeProsthesis.name
        val typeProsthesisColor = typeProsthesis.colorTypeProsthesis
        val font14b = Font(getBaseDefaultFont(), 14f, Font.BOLD, BaseColor(typeProsthesisColor))
        return getElementCell(typeProsthesisName, font14b)
    }

    /**
     * Names are left-aligned, while getPriceCell and getPercentCell right-align their values so
     * the numbers line up in the second column.
     */
    private fun getElementCell(text: String, font: Font): PdfPCell {
        val elementChunk = Chunk(text, font)
        val elementCell = PdfPCell(Phrase(elementChunk))
        elementCell.horizontalAlignment = Element.ALIGN_LEFT
        return elementCell
    }

    /**
     * Currency formatting is delegated to FormattingUtil with the application context.
     */
    private fun getPriceCell(priceValue: Double): PdfPCell {
        val formattedPrice = FormattingUtil.formatPriceWithCurrency(
                price = priceValue,
                context = AppDTLab.context
        )
        val priceChunk = Chunk(formattedPrice, getDefaultFont())
        val priceCell = PdfPCell(Phrase(priceChunk))
        priceCell.horizontalAlignment = Element.ALIGN_RIGHT
        return priceCell
    }

    private fun getPercentCell(percentValue: Double): PdfPCell {
        val percentFormat = AppDTLab.getResString(R.string.percentFormat)
        // The resource string must accept one integer argument. The Double is cut to Int before
        // formatting.
        val formattedPercent = String.format(percentFormat, percentValue.toInt())
        val percentChunk = Chunk(formattedPercent, getDefaultFont())
        val percentCell = PdfPCell(Phrase(percentChunk))
        percentCell.horizontalAlignment = Element.ALIGN_RIGHT
        return percentCell
    }

    /**
     * The surname is always written first, and name and patronymic are appended with a space only
     * when non-empty. For example, surname "Smith", name "John" and an empty patronymic give
     * "Smith John". An empty surname with name "John" gives " John", which is why makeJob trims
     * before building the folder.
     */
    private fun generateDoctorName(): String  {
        var result = ""
        doctor?.let {
            result += it.soname
            if (it.name.isNotEmpty()) result += " " + it.name
            if (it.patronymic.isNotEmpty()) result += " " + it.patronymic
        }
        return result
    }

    /**
     * Same assembly rule as generateDoctorName, applied to the technician. It yields an empty
     * string when the doctor constructor was used.
     */
    private fun generateTechnicianName(): String  {
        var result = ""
        technician?.let {
            result += it.soname
            if (it.name.isNotEmpty()) result += " " + it.name
            if (it.patronymic.isNotEmpty()) result += " " + it.patronymic
        }
        return result
    }

    /**
     * Always the same name. Different subjects are kept apart by the per-person folder set in
     * makeJob.
     */
    private fun generateFileName(): String {
        return "Prices.pdf"
    }
}
